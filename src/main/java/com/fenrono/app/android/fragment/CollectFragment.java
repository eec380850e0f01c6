/*
 * Shows the user's collected blogs through BlogView.showCollect, titled with str_collect and with
 * the add button hidden. The menu button opens or closes the left menu that the host activity
 * supplies, and the home button starts MainActivity. A receiver registered in onViewCreated and
 * removed in onDestroyView refreshes the list on ACTION_UPDATE_BLOG_VIEW. The popup's search item
 * hides this fragment and adds SearchFragment on the back stack.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.utils.CommonUtils;
import com.fenrono.app.android.view.BlogView;
import com.fenrono.app.android.view.LeftMenuView;

public class CollectFragment extends Fragment {
	private BlogView blogView;
	private ImageView img_menu;
	private LeftMenuView mLeftMenuView;
	private View view;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	private ImageView imgAdd;
	private LinearLayout lySearch;
	private TextView txtSearch;
	private BroadcastReceiver mReceiver;
	FaweiboFragment1 ffg;
	BlogCommetFragment1 bcf;
	SearchFragment sf;
	FragmentManager fManager;
	FragmentTransaction transaction;
	private TextView txtFaweibo;
	private IndexOnClick indexOnClick;
	private View blogview1;
	private View blogview2;
	private ImageView imgExp1;
	private ImageView imgExp2;
	private TextView txt_words1;
	private ImageView icon_words1;
	private TextView txt_words2;
	private TextView txttitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity's fragment manager is kept so the search transaction can add SearchFragment
		// to the same container.
		fManager = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.frament_blog, container, false);

		indexOnClick = new IndexOnClick();
		img_menu = (ImageView) view.findViewById(R.id.img_menu);
		ImageView imgHome= (ImageView) view.findViewById(R.id.img_home);
		imgAdd = (ImageView) view.findViewById(R.id.imgAdd);

		blogView = (BlogView) view.findViewById(R.id.BlogLayout);
		blogView.setFragment(this);
		blogView.showCollect();
		
		
		txttitle = (TextView) view.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.str_collect));
		
		// The host activity must implement IFActivty; any other host makes this cast throw
		// ClassCastException.
		IFActivty aactivity = (IFActivty) getActivity();
		mLeftMenuView = aactivity.getLeftMenuView();

		imgAdd.setVisibility(View.GONE);
		img_menu.setOnClickListener(menuClickListener);
		imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// No intent flags are set, so MainActivity opens on top of the current task.
				Intent intent = new Intent(getActivity(), MainActivity.class);
        		startActivity(intent);
				
			}
		});

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering a receiver that was never registered throws; the exception is dropped, and
		// finally clears the field either way.
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {

		} finally {
			mReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Lives as long as the view, so the list also refreshes on broadcasts sent while paused.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("ACTION_UPDATE_BLOG_VIEW".equals(action)) {
					blogView.doRefresh();
				}
			}
		};
		// The filter's action must match the string checked in onReceive, or refreshes never
		// arrive.
		IntentFilter filter = new IntentFilter("ACTION_UPDATE_BLOG_VIEW");

		// RECEIVER_NOT_EXPORTED asks that the receiver not accept broadcasts from other apps.
		CommonUtils.registerReceiver(getActivity(), mReceiver, filter,
				Context.RECEIVER_NOT_EXPORTED);
	}
	/**
	 * Each tap flips the left menu: content is shown if the menu is open, otherwise the menu
	 * opens.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLeftMenuView.menu.isMenuShowing()) {
				mLeftMenuView.menu.showContent(true);
			} else {
				mLeftMenuView.menu.showMenu(true);
			}
		}
	};
	
	/**
	 * The popup is focusable (last argument true) and anchored under the given view.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_popblog, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				// Returning false lets each touch go on to the popup as normal.
				return false;
			}
		});

		txtSearch = (TextView) contentView.findViewById(R.id.txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the fragment change so it does not stay over the
				// new screen.
				popupWindow.dismiss();
				
				sf = new SearchFragment();
				transaction = fManager.beginTransaction();
				// Hiding keeps this fragment alive, and the back-stack entry brings it back when
				// SearchFragment is popped.
				transaction.hide(CollectFragment.this);
				transaction.add(R.id.lyFragment, sf);
				transaction.addToBackStack(null);
				// Commits even after the activity saved its state; the change may then be lost on
				// restore.
				transaction.commitAllowingStateLoss();
				
			}
		});

		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

	}
	
	/**
	 * Reacts only to taps on imgAdd, opening the search popup under it.
	 */
	class IndexOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.imgAdd) {
				showPopupWindow(v);
			}

		}
	}

}
