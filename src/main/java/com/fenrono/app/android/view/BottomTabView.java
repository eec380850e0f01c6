/*
 * A bottom tab bar that inflates five tab areas, sends every tab click through one listener, and
 * either swaps the content of R.id.lyFragment or starts another activity. The lyNews, lyAwc and
 * lyCalendar tabs first reset all icons through onLanguageChanged, then mark their own icon and
 * replace the container while hiding the activity's mCuFragment. The lyBlog and lyShop tabs start
 * BlogActivity and ShopActivity instead. After any click, update() re-reads the stored
 * notification counts to show or hide the three badge images. The hosting context must be both a
 * BaseActivity and a FragmentActivity, because CreateViews casts it to each.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.BaseActivity;
import com.fenrono.app.android.BlogActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.ShopActivity;
import com.fenrono.app.android.fragment.SysEventFragment;
import com.fenrono.app.android.fragment.TrackFragment;
import com.fenrono.app.android.fragment.v2.AnnunciateFragment;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.ILanguageChanged;
import com.fenrono.app.android.unit.NotificationSetting;

public class BottomTabView extends LinearLayout implements
		ILanguageChanged {
	private Context mContext;
	private BaseActivity mBaseActivity;
	private FragmentManager fManager;
	private FragmentTransaction fTransaction;

	private ImageView imgNews, imgBlog, imgAwc, imgShop, imgCalendar, nShop,
			nNews, nBlog;
	private RelativeLayout lyNews, lyBlog, lyAwc, lyShop, lyCalendar;
	private Intent intent;
	private AnnunciateFragment af;
	private TrackFragment tf;
	private SysEventFragment dbf;

	public BottomTabView(Context context) {
		super(context);
		CreateViews();
	}

	public BottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public BottomTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	/**
	 * Runs from every constructor. The two casts throw ClassCastException if the view is inflated
	 * in any other kind of context. The views must be looked up before setUpViews runs, since it
	 * dereferences the layout fields.
	 */
	private void CreateViews() {
		mContext = getContext();
		mBaseActivity = (BaseActivity) mContext;
		LayoutInflater.from(mContext).inflate(R.layout.view_mainbar, this);
		fManager = ((FragmentActivity) mContext).getSupportFragmentManager();

		lyNews = (RelativeLayout) findViewById(R.id.lyNews);
		lyBlog = (RelativeLayout) findViewById(R.id.lyBlog);
		lyShop = (RelativeLayout) findViewById(R.id.lyShop);
		lyAwc = (RelativeLayout) findViewById(R.id.lyAwc);
		lyCalendar = (RelativeLayout) findViewById(R.id.lyCalendar);

		imgNews = (ImageView) findViewById(R.id.imgNews);
		imgBlog = (ImageView) findViewById(R.id.imgBlog);
		imgShop = (ImageView) findViewById(R.id.imgShop);
		imgAwc = (ImageView) findViewById(R.id.imgAwc);
		imgCalendar = (ImageView) findViewById(R.id.imgCalendar);

		nNews = (ImageView) findViewById(R.id.notification_news);
		nBlog = (ImageView) findViewById(R.id.notification_blog);
		nShop = (ImageView) findViewById(R.id.notification_shop);

		// This static flag is read only once, at construction. Later changes to the shop tab's
		// visibility go through showHideShop.
		if (Configure.sIsHideSignUpAndShop) {
			lyShop.setVisibility(GONE);
		}
		setUpViews();
	}

	public void showHideShop(boolean isShow) {
		if (isShow) {
			lyShop.setVisibility(VISIBLE);
		} else {
			lyShop.setVisibility(GONE);
		}
	}

	public void setUpViews() {
		ImgClickListener mListener = new ImgClickListener();
		lyNews.setOnClickListener(mListener);
		lyBlog.setOnClickListener(mListener);
		lyShop.setOnClickListener(mListener);
		lyAwc.setOnClickListener(mListener);
		lyCalendar.setOnClickListener(mListener);
	}

	/**
	 * Clearing means resetting all five icons to their *_01 drawables, so the clicked tab can then
	 * set its own *_02 drawable.
	 */
	public void clearStatus() {
		onLanguageChanged();
	}

	/**
	 * All three badges are hidden first, so a count that has dropped to zero hides its badge. For
	 * example, shop=2, news=0 and blog=0 leaves only the shop badge visible.
	 */
	public void update() {
		int shop = NotificationSetting.get(getContext(), "SHOP");
		int news = NotificationSetting.get(getContext(), "NEWS");
		int blog = NotificationSetting.get(getContext(), "BLOG");
		nShop.setVisibility(View.GONE);
		nNews.setVisibility(View.GONE);
		nBlog.setVisibility(View.GONE);
		if(shop>0){
			nShop.setVisibility(View.VISIBLE);
		}
		if(news>0){
			nNews.setVisibility(View.VISIBLE);
		}
		if(blog>0){
			nBlog.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One instance is shared by all five tab layouts and dispatches on the view id. Every branch
	 * falls through to update(), so a count just set to 0 hides its badge at once.
	 */
	public class ImgClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyNews:
				clearStatus();
				NotificationSetting.set(getContext(), "NEWS", 0);
				imgNews.setImageResource(R.drawable.icon01_02);

				af = new AnnunciateFragment();

				// Only this branch pops the back stack. The pop is queued on the manager
				// separately from the transaction begun here.
				fTransaction = fManager.beginTransaction();
				fManager.popBackStack();
				fTransaction.replace(R.id.lyFragment, af, "AnnunciateFragment");
				// The activity's current fragment is hidden in the same transaction.
				// commitAllowingStateLoss lets the commit go ahead after the activity state is
				// saved, but the change may be lost on restore.
				fTransaction.hide(mBaseActivity.mCuFragment);
				fTransaction.commitAllowingStateLoss();
				break;
			case R.id.lyBlog:
				// The blog and shop branches do not call clearStatus, so the tab icons keep their
				// current state while the other activity opens.
				NotificationSetting.set(getContext(), "BLOG", 0);
				intent = new Intent(mContext, BlogActivity.class);
				mContext.startActivity(intent);

				break;
			case R.id.lyShop:
				NotificationSetting.set(getContext(), "SHOP", 0);
				intent = new Intent(mContext, ShopActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.lyAwc:
				clearStatus();
				imgAwc.setImageResource(R.drawable.icon04_02);

				// Each tap builds a new fragment, and the previous instance held in tf is dropped.
				tf = new TrackFragment();
				fTransaction = fManager.beginTransaction();
				fTransaction.replace(R.id.lyFragment, tf);
				fTransaction.hide(mBaseActivity.mCuFragment);
				fTransaction.commitAllowingStateLoss();
				break;
			case R.id.lyCalendar:
				clearStatus();
				imgCalendar.setImageResource(R.drawable.icon05_02);

				dbf = new SysEventFragment();
				fTransaction = fManager.beginTransaction();
				fTransaction.replace(R.id.lyFragment, dbf);
				fTransaction.hide(mBaseActivity.mCuFragment);
				fTransaction.commitAllowingStateLoss();
				break;
			}
			update();
		}

	}

	/**
	 * Resets every tab icon to its unselected *_01 drawable. clearStatus uses this as well, before
	 * a tab selects itself.
	 */
	@Override
	public void onLanguageChanged() {
		imgNews.setImageDrawable(getResources().getDrawable(R.drawable.icon01_01));
		imgBlog.setImageDrawable(getResources().getDrawable(R.drawable.icon02_01));
		imgShop.setImageDrawable(getResources().getDrawable(R.drawable.icon03_01));
		imgAwc.setImageDrawable(getResources().getDrawable(R.drawable.icon04_01));
		imgCalendar.setImageDrawable(getResources().getDrawable(
				R.drawable.icon05_01));

	}

}
