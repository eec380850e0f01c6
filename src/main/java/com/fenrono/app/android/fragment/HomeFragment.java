/*
 * Builds the home screen, which has a title bar, a notice area and an auto-rotating banner pager
 * with a row of dot indicators. onCreateView stores the inflated layout in mBaseView, findView
 * looks up the child views, and setupView configures them, sizes the pager, then calls getBanners.
 * getBanners asks MasterTableWSHelper for banner settings, and its callback passes them to
 * bindBanner, which fills the pager and dots and starts a Timer. The timer field is shared by
 * getBanners, bindBanner, ScrollTask and onDestroyView, and each of them cancels it and clears it
 * as needed.
 */
package com.fenrono.app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.BannerAdapter;
import com.fenrono.app.android.dbclass.clsBannerSetting;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.view.NoticeLayout;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.HttpPostTool;
import com.fenrono.app.android.webservice.MasterTableWSHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sanvio.libs.util.DisplayUtils;

public class HomeFragment extends AWCFragment {
	public static final String TAG = "HomeFragment";

	private NoticeLayout noticeLayout;
	private ViewPager bannerViewPager;
	private LinearLayout lyNodes;
	private BannerAdapter mBannerAdapter;

	private Timer moTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must be in mBaseView before delegating, because the base class's onCreateView
		// result is what this method returns.
		mBaseView = inflater.inflate(R.layout.fragment_index, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		// The home screen registers at level 0, while the news detail screen registers at level 1.
		mBaseActivity.setLevel(0, this);
	}

	@Override
	public void onDestroyView() {
		// The auto-scroll timer stops with the view; setupView starts it again via getBanners.
		if( moTimer != null ) {
			moTimer.cancel();
			moTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void findView() {
		AppLog.d("### findView");

		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
		noticeLayout = (NoticeLayout) mBaseView.findViewById(R.id.noticeLayout);
		bannerViewPager = (ViewPager) mBaseView.findViewById(R.id.vpager);
		lyNodes = (LinearLayout) mBaseView.findViewById(R.id.lyNodes);
	}

	@Override
	public void setupView() {
		titleBarView.setupImgBarLeft(0, menuClickListener);
		titleBarView.setupImgBarRight(0, null);

		mBaseActivity.resetBottomTabView();

		mLeftMenuView.menu.addIgnoredView(bannerViewPager);

		noticeLayout.setFragment(this);

		noticeLayout.show();

		updateBannerView();

		getBanners();
	}

	private void updateBannerView() {
		// The base banner size is 320x147, and both sides go through the same getScaledValue, so
		// the aspect ratio is kept; calculateScaling runs first so the scale matches this
		// activity's display.
		int imgWidth = 320;
		int imgHeight = 147;
		sanvio.libs.util.DisplayUtils.calculateScaling(getActivity());
		// The pager's existing layout params are edited in place rather than replaced.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) bannerViewPager.getLayoutParams();
		para.width = sanvio.libs.util.DisplayUtils.getScaledValue(imgWidth);
		para.height = sanvio.libs.util.DisplayUtils.getScaledValue(imgHeight);
	}

	private void getBanners() {
		// Cancels any earlier timer so that repeated setupView calls never leave two rotation
		// schedules running at once.
		if( moTimer != null ) {
			moTimer.cancel();
			moTimer = null;
		}

		AppLog.d("## GetBanners Now");

		MasterTableWSHelper helper = new MasterTableWSHelper(mContext);
		helper.getBannerSettings(getActivity(), new HttpPostTool.Callback<List<clsBannerSetting>>() {

			@Override
			public void onSuccess(List<clsBannerSetting> d) {

				AppLog.d("## GetBanners Success total : " + d.size());

				// The reply can arrive after the fragment has left its activity or the activity is
				// finishing, and binding would then touch views that are gone.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				bindBanner(d);
			}

		});
	}

	private void bindBanner(List<clsBannerSetting> d) {
		AppLog.d("## bindBanner Now");

		// Each successful fetch builds a new adapter that replaces any earlier one on the pager.
		mBannerAdapter = new BannerAdapter(mContext, d, this);
		bannerViewPager.setAdapter(mBannerAdapter);
		bannerViewPager.setOnPageChangeListener(mBannerChangeListener);

		// Each dot is 8dp square with a 2dp margin on every side; at a density of 2 that is a 16px
		// dot with 4px margins.
		int dotSize = DisplayUtils.dip2px(mContext, 8);
		int padding = DisplayUtils.dip2px(mContext, 2);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dotSize, dotSize);
		param.setMargins(padding, padding, padding, padding);

		for (int i = 0; i < d.size(); i++) {
			ImageView view = new ImageView(mContext);
			view.setImageResource(R.drawable.banner_point);

			lyNodes.addView(view, param);
		}

		// The disabled state marks the current page, and the pager starts on page 0;
		// onPageSelected moves this mark later.
		if (lyNodes.getChildCount() > 0) {
			lyNodes.getChildAt(0).setEnabled(false);
		}

		if( moTimer == null )
			moTimer = new Timer();
		// The first advance comes 10 seconds after binding, then one follows every 10 seconds.
		moTimer.schedule(new ScrollTask(), 10000, 10000);
	}

	// Advances the banner pager periodically; stops the timer when there is nothing to scroll.
	private class ScrollTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer's thread, and a null activity means the fragment is detached,
			// so the schedule is stopped instead of posting to the UI.
			if( getActivity() == null ) {
				if( moTimer != null ) moTimer.cancel();
				moTimer = null;
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// With one page or none there is nothing to rotate, so the timer ends itself.
					if (bannerViewPager == null || mBannerAdapter == null || mBannerAdapter.getCount() <= 1) {
						if (moTimer != null) moTimer.cancel();
						moTimer = null;
						return;
					}
					int position = bannerViewPager.getCurrentItem();

					// Wraps from the last page back to the first; with 3 banners the order is 0,
					// 1, 2, 0.
					position = (position == mBannerAdapter.getCount() - 1) ? 0 : position + 1;

					bannerViewPager.setCurrentItem(position, true);
				}
			});
		}
	}

	ViewPager.OnPageChangeListener mBannerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// Re-enables every dot, then disables the one for the selected page, so only the
			// current page stays marked.
			for( int i = 0; i < lyNodes.getChildCount(); i++ ) {
				lyNodes.getChildAt(i).setEnabled(true);
			}
			lyNodes.getChildAt(position).setEnabled(false);
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	};

}
