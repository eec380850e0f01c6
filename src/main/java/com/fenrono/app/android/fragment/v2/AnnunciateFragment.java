/*
 * Tabbed news screen: a ViewPager whose pages are listed in SimpleFragmentAdapter, with a
 * SmartTabLayout strip showing the page titles. setupView adds member notices, activity highlights
 * and w-news pages in that order. A privilege page goes between highlights and w-news only while
 * today is before a fixed cut-off date. getInstance stores the starting tab under "POS". onCreate
 * reads it, and onActivityCreated selects it on the pager, which setupView has already given its
 * adapter.
 */
package com.fenrono.app.android.fragment.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.AWCFragment;
import com.fenrono.app.android.fragment.v2.annunciate.ActivityHighlightsDetailFragment;
import com.fenrono.app.android.fragment.v2.annunciate.AnnunciateMemberNoticeFragment;
import com.fenrono.app.android.fragment.v2.annunciate.PrivilegeDetailFragment;
import com.fenrono.app.android.fragment.v2.annunciate.wNewsDetailFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.view.TitleBarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnnunciateFragment extends AWCFragment {

	public final static String TAG = "AnnunciateFragment";
	private ViewPager viewPager;
	private SmartTabLayout viewPagerTab;
	/**
	 * Index of the tab to open first. It stays 0 when the fragment was built without arguments or
	 * without "POS".
	 */
	private int defaultPositon = 0;

	public static AnnunciateFragment getInstance(int pos) {
		AnnunciateFragment fragment = new AnnunciateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("POS", pos);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.f_annunciate_2, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {
			defaultPositon = getArguments().getInt("POS", 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ViewPager clamps the index to the page count. Because the privilege tab may be missing,
		// indices shift: with 4 pages POS 2 opens privilege, but with 3 pages it opens w-news, and
		// POS 3 clamps to index 2.
		viewPager.setCurrentItem(defaultPositon);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(0, this);
		// TOUCHMODE_MARGIN opens the menu only from the screen edge, so horizontal swipes
		// elsewhere reach the ViewPager.
		mBaseActivity.getBaseSlideMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		viewPager = (ViewPager) mBaseView.findViewById(R.id.viewpager);
		viewPagerTab = (SmartTabLayout) mBaseView
				.findViewById(R.id.viewpagertab);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_news);
		titleBarView.setupImgBarLeft(0, menuClickListener);
		titleBarView.setupImgBarRight(0, homeClickListener);

		SimpleFragmentAdapter adapter = new SimpleFragmentAdapter(
		        getChildFragmentManager());

		 adapter.add(new FragmentPagerItem(new AnnunciateMemberNoticeFragment(),
				 getString(R.string.str_annunciate)));
		 adapter.add(new FragmentPagerItem(
		 new ActivityHighlightsDetailFragment(),
		 getString(R.string.activity_highlights)));

		// The privilege page is only shown before the cut-off date
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		// Formatting today and parsing it back drops the time of day, so the dates are compared by
		// calendar day. On the cut-off day itself both dates are equal, before() is false, and the
		// tab is left out.
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
		try {
			Date endDate = dateFormat.parse("01-01-2021");
			Date currentDate = dateFormat.parse(today);
			AppLog.d("### " + endDate.toString());
			AppLog.d("### " + currentDate.toString());
			if (currentDate.before(endDate)) {
				adapter.add(new FragmentPagerItem(new PrivilegeDetailFragment(),
						getString(R.string.str_favorable)));
			}
		} catch (ParseException e) {
			// If parsing fails, the privilege tab is skipped, but the w-news page below is still
			// added.
			e.printStackTrace();
			AppLog.d("### " + e.getMessage());
		}

		adapter.add(new FragmentPagerItem(new wNewsDetailFragment(), getString(R.string.str_w_news)));

		viewPager.setAdapter(adapter);
		// A limit of 3 on each side means that, with at most 4 pages, every page stays
		// instantiated once the pager has loaded around the current one.
		viewPager.setOffscreenPageLimit(3);
		// Called after setAdapter so the strip can read the page count and the titles from
		// getPageTitle.
		viewPagerTab.setViewPager(viewPager);
	}

	/**
	 * Pairs a page fragment with the tab title the adapter returns from getPageTitle.
	 */
	class FragmentPagerItem {
		Fragment fragment;
		String title;

		public FragmentPagerItem(Fragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}
	}

	/**
	 * Create adapter with ArrayList
	 */
	class SimpleFragmentAdapter extends FragmentPagerAdapter {
		public SimpleFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * List order is tab order. getItem hands out the instances created in setupView, but
		 * FragmentPagerAdapter calls it only when its fragment manager holds no fragment for that
		 * position yet.
		 */
		private ArrayList<FragmentPagerItem> pages = new ArrayList<FragmentPagerItem>();

		public void add(FragmentPagerItem f) {
			pages.add(f);
			// Every add refreshes the adapter. In setupView all adds happen before the adapter is
			// attached to the pager.
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int pos) {
			return pages.get(pos).fragment;
		}

		/**
		 * Weak references to the fragments the pager currently has instantiated, keyed by
		 * position. They let getPage find a live page without keeping it alive.
		 */
		private final SparseArrayCompat<WeakReference<Fragment>> holder = new SparseArrayCompat<WeakReference<Fragment>>();

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either the fragment already held by the manager or a new one from
			// getItem, and that is the instance recorded here.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof Fragment) {
				// record the fragment by position;
				holder.put(position, new WeakReference<Fragment>((Fragment) obj));
			}
			return obj;
		}
		
		@Override
		public CharSequence getPageTitle(int pos) {
			return pages.get(pos).title;
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is dropped as the pager destroys the page, so getPage no longer returns a
			// fragment that has been torn down.
			holder.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Get the fragment by position
		 */
		public Fragment getPage(int position) {
			// Returns null when the position is not instantiated or its fragment has been
			// garbage-collected.
			WeakReference<Fragment> weakReference = holder.get(position);
			if (weakReference != null) {
				return weakReference.get();
			} else {
				return null;
			}
		}
		
		protected Fragment getPagerItem(int position) {
            // Unlike getPage, this returns the list's instance, which can differ from the one the
            // manager actually shows after its fragments are restored.
            return pages.get(position).fragment;
        }
		
	}

	private String getDateTime() {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
	}

}
