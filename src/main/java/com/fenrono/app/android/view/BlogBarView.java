/*
 * Acts as a bar of five image tabs that swap the fragment shown in R.id.lyFragment of the hosting
 * activity. CreateViews inflates the layout, takes the activity's support FragmentManager and
 * finds the buttons; setUpViews then wires one shared click listener and shows or hides the hide
 * tab. On each click the listener resets every icon with clearStatus, highlights the chosen tab
 * and replaces the fragment with a new instance. The collect, comment and member tabs first
 * require a logged-in user; without one they only show an alert.
 */
package com.fenrono.app.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.CollectFragment;
import com.fenrono.app.android.fragment.CommentFragment;
import com.fenrono.app.android.fragment.HideFragment;
import com.fenrono.app.android.fragment.IndexFragment;
import com.fenrono.app.android.fragment.MemberFragment;
import com.fenrono.app.android.unit.UserKeeper;

public class BlogBarView extends LinearLayout {
	private Context mContext;
	/**
	 * Taken once from the host activity. The transaction field is reassigned by the index, collect
	 * and comment tabs on each click.
	 */
	FragmentManager fManager;
	FragmentTransaction transaction;

	private ImageView imgIndex, imgComment,imgCollect,imgHide,imgMember;
	private IndexFragment indexFragment;
	private CommentFragment commentFragment;
	private CollectFragment collectFragment;
	private HideFragment hideFragment;
	private MemberFragment memberFragment;
	
	public BlogBarView(Context context) {
		super(context);
		CreateViews();
	}

	public BlogBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public BlogBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	public void CreateViews() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.view_blogbar, this);
		

		// The context must be a FragmentActivity, or this cast throws ClassCastException.
		fManager = ((FragmentActivity) mContext).getSupportFragmentManager();

		
		imgIndex = (ImageView) findViewById(R.id.img_index);
		imgComment = (ImageView) findViewById(R.id.img_comment);
		imgCollect = (ImageView) findViewById(R.id.img_collect);
		imgHide  = (ImageView) findViewById(R.id.img_hide);
		imgMember  = (ImageView) findViewById(R.id.img_member);

		// Must run after the findViewById calls, since it attaches listeners to those buttons.
		setUpViews();
		
	}

	public void setUpViews() {
		
		ImgClickListener mImgClick = new ImgClickListener();
		imgIndex.setOnClickListener(mImgClick);
		imgCollect.setOnClickListener(mImgClick);
		imgComment.setOnClickListener(mImgClick);
		imgHide.setOnClickListener(mImgClick);
		imgMember.setOnClickListener(mImgClick);
		
		// The hide tab's container is visible only when the UserKeeper check is true for this
		// context. The listener is attached to imgHide either way.
		if(UserKeeper.IsAndyLau(mContext)) {
			findViewById(R.id.layout_hide).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_hide).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resets every tab to its _01 drawable. Each click branch calls this before setting its own
	 * _02 drawable, so at most one tab looks selected.
	 */
	public void clearStatus(){
		imgIndex.setBackgroundResource(R.drawable.icon09_01);
		imgCollect.setBackgroundResource(R.drawable.icon10_01);
		imgComment.setBackgroundResource(R.drawable.icon11_01);
		imgHide.setBackgroundResource(R.drawable.icon12_01);
		imgMember.setBackgroundResource(R.drawable.icon13_01);
	}
	
	/**
	 * One instance serves all five buttons and dispatches by view id; any other id reaches default
	 * and does nothing.
	 */
	public class ImgClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_index:
				clearStatus();
				imgIndex.setBackgroundResource(R.drawable.icon09_02);
				transaction = fManager.beginTransaction();
				indexFragment = new IndexFragment();
				transaction.replace(R.id.lyFragment, indexFragment);
				// commitAllowingStateLoss lets the switch go through even after the activity has
				// saved its state, though the change can be lost if that state is later restored.
				transaction.commitAllowingStateLoss();

			
				break;
				
			case R.id.img_collect:
				// Without a login, the click only shows an alert with one button and returns
				// before clearStatus, so the current highlight and fragment stay unchanged.
				if (!UserKeeper.IsLogined(mContext)) {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.str_not_login)
							.setPositiveButton(R.string.str_not_login_ok, null)
							.show();
					return;
				}
				
				clearStatus();
				
				imgCollect.setBackgroundResource(R.drawable.icon10_02);
				
				transaction = fManager.beginTransaction();
				collectFragment = new CollectFragment();
				transaction.replace(R.id.lyFragment, collectFragment);
				transaction.commitAllowingStateLoss();	

				
				break;
				
			case R.id.img_comment:
				if (!UserKeeper.IsLogined(mContext)) {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.str_not_login)
							.setPositiveButton(R.string.str_not_login_ok, null)
							.show();
					return;
				}
				
				clearStatus();
				
				imgComment.setBackgroundResource(R.drawable.icon11_02);
				
				transaction = fManager.beginTransaction();
				commentFragment = new CommentFragment();
				transaction.replace(R.id.lyFragment, commentFragment);
				transaction.commitAllowingStateLoss();
				
				break;
				
			case R.id.img_hide:
				// Unlike the collect, comment and member tabs, this tab has no login check and
				// uses a local transaction.
				clearStatus();
				
				imgHide.setBackgroundResource(R.drawable.icon12_02);
			
				FragmentTransaction hide_transaction = fManager
						.beginTransaction();
				hideFragment = new HideFragment();
				hide_transaction.replace(R.id.lyFragment, hideFragment);
				hide_transaction.commitAllowingStateLoss();

			
				break;
				
			case R.id.img_member:
				if (!UserKeeper.IsLogined(mContext)) {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.str_not_login)
							.setPositiveButton(R.string.str_not_login_ok, null)
							.show();
					return;
				}
				
				clearStatus();
				
				imgMember.setBackgroundResource(R.drawable.icon13_02);
			
				FragmentTransaction member_fTransaction = fManager
						.beginTransaction();
				memberFragment = new MemberFragment();
				member_fTransaction.replace(R.id.lyFragment, memberFragment);
				member_fTransaction.commitAllowingStateLoss();

				
				break;

			default:
				break;
			}
		}
	}

}
