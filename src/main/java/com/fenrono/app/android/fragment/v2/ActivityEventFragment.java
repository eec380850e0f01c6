/*
 * Top-level screen that shows an EventLayout under a title bar with menu and home buttons, built
 * through the AWCFragment hooks. onCreateView stores the inflated layout in mBaseView and then
 * calls super. findView reads its views from mBaseView. setupView uses the views found there, so
 * findView must run first. setLevel registers the screen at level 0 and lets the sliding menu open
 * from anywhere on screen.
 */
package com.fenrono.app.android.fragment.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.AWCFragment;
import com.fenrono.app.android.view.EventLayout;
import com.fenrono.app.android.view.TitleBarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class ActivityEventFragment extends AWCFragment {

	private EventLayout mEventLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mBaseView is assigned before super.onCreateView runs, because findView looks up views
		// through this field.
		mBaseView = inflater.inflate(R.layout.f_activity_event, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(0, this);
		// TOUCHMODE_FULLSCREEN lets a drag anywhere on the screen open the sliding menu.
		mBaseActivity.getBaseSlideMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		mEventLayout = (EventLayout) mBaseView.findViewById(R.id.eventLayout);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_activity);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_menu, menuClickListener);
		titleBarView.setupImgBarRight(0, R.drawable.awc_home, homeClickListener);
		// Passes this fragment to the layout, which is given no other reference to its host.
		mEventLayout.setFragment(this);
	}
}
