/*
 * Builds the member page: it inflates the blog layout, binds BlogView to this fragment in member
 * mode and wires the menu and home buttons. The broadcast receiver is tied to the view's lifetime:
 * it is built and registered in onViewCreated and removed in onDestroyView. showPopupWindow offers
 * a search entry that layers SearchFragment over this page through the activity's support
 * FragmentManager.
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

/**
 * Member blog page. While its view exists, it refreshes its BlogView whenever ACTION_UPDATE_BLOG_VIEW is
 * broadcast.
 */
public class MemberFragment extends Fragment  {
	private View view;
	private TextView txttitle;
	private ImageView imgAdd;
	private IndexOnClick indexOnClick;
	private LinearLayout lySearch;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;
	private TextView txt_words1;
	private TextView txt_words2;
	private ImageView imgExp1;
	private ImageView imgExp2;
	private ImageView icon_words1;
	private View blogview1;
	private View blogview2;
	private TextView txtFaweibo;
	private TextView txtSearch;

	private LeftMenuView mLeftMenuView;
	private ImageView img_menu;

	SearchFragment sf ;
	FaweiboFragment1 ffg;
	BlogCommetFragment1 bcf;

	FragmentTransaction transaction ;
	FragmentManager fManager;
	private BroadcastReceiver mReceiver;
	private BlogView blogView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the search popup, which adds SearchFragment into R.id.lyFragment through this
		// manager.
		fManager = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.frament_blog, container, false);
		indexOnClick = new IndexOnClick();
		img_menu = (ImageView) view.findViewById(R.id.img_menu);
		final ImageView img_home = (ImageView) view.findViewById(R.id.img_home);
		imgAdd = (ImageView) view.findViewById(R.id.imgAdd);

		blogView = (BlogView) view.findViewById(R.id.BlogLayout);
		blogView.setFragment(this);
		blogView.showMember();
		
		txttitle = (TextView) view.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.str_member));

		// The host activity must implement IFActivty, or this cast throws ClassCastException.
		mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();


		imgAdd.setVisibility(View.GONE);


		img_menu.setOnClickListener(menuClickListener);
		img_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
			}
		});
		return view;
	};

	/**
	 * Toggles the sliding menu: if it is open, the content is shown again; otherwise the menu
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



	@Override
	public void onDestroyView() {
		// unregisterReceiver throws if the receiver was never registered, so the failure is
		// ignored. The field is cleared so each new view builds a new one.
		try {
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception ex) {
		} finally {
			mReceiver = null;
		}
		super.onDestroyView();
	}
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// A new receiver is built with each view and removed in onDestroyView, so refreshes also
		// happen while the activity is paused.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Checks the action again so that only this action triggers a refresh, even if the
				// filter is changed later.
				if ("ACTION_UPDATE_BLOG_VIEW".equals(intent.getAction())) {
					blogView.doRefresh();
				}
			}
		};


		IntentFilter filter = new IntentFilter("ACTION_UPDATE_BLOG_VIEW");
		// 4: receiver not exported
		CommonUtils.registerReceiver(getActivity(), mReceiver, filter, 4);
	}
	/**
	 * Only R.id.imgAdd opens the popup; clicks from any other view fall through and are ignored.
	 */
	class IndexOnClick  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgAdd:
				showPopupWindow(v);
				break;
			default:
				break;
			}

		}
	}
	private void showPopupWindow(View v) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_popblog, null);
		// The last argument makes the popup focusable, which, together with the interceptor
		// returning false, lets a touch outside dismiss it.
		final PopupWindow window = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		window.setTouchable(true);

		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		txtSearch = (TextView) view.findViewById(R.id.txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed first. SearchFragment is then added over the hidden member
				// page, and the back-stack entry lets Back show this page again.
				window.dismiss();     
                sf = new SearchFragment(); 

				transaction = fManager.beginTransaction();
				transaction.hide(MemberFragment.this);
		    	transaction.add(R.id.lyFragment, sf);
		    	transaction.addToBackStack(null);
		    	transaction.commitAllowingStateLoss();
			}
		});
		// Anchors the popup just below the view that was tapped.
		window.showAsDropDown(v);
	}
}
