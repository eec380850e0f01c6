/*
 * Pages banner images for a ViewPager. Each page is a BannerItemView built from one
 * clsBannerSetting, given a shared image cache, a local directory and a download URL prefix for
 * banner files, and a click listener that opens the banner's link. Pages are created in
 * instantiateItem and torn down in destroyItem. The page object returned is the view itself, which
 * isViewFromObject relies on.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.adt.itemview.BannerItemView;
import com.fenrono.app.android.dbclass.clsBannerSetting;
import com.fenrono.app.android.unit.Configure;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;

public class BannerAdapter extends PagerAdapter {
	private Fragment mFragment;
	private Context mContext;
	private List<clsBannerSetting> mocolBannerSettings;
	private ImageCache mImageCache;
	/**
	 * The local and remote prefixes both end in "Banner/", so a file name can be appended directly
	 * to either.
	 */
	private String mImageRootPath;
	private String mImageRootUrl;

	public BannerAdapter(Context context,
			List<clsBannerSetting> bannerSettings, Fragment parentFragment) {
		mContext = context;
		// One cache is shared by every page this adapter creates.
		mImageCache = new ImageCache();
		mImageRootPath = FileUtils.getFileRootDir(context) + "Banner/";
		mImageRootUrl = Configure.DOWNLOAD_URL + "Banner/";
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (bannerSettings == null) {
			mocolBannerSettings = new ArrayList<clsBannerSetting>();
		} else {
			mocolBannerSettings = bannerSettings;
		}
		mFragment = parentFragment;
	}

	@Override
	public int getCount() {
		return mocolBannerSettings.size();
	}

	public List<clsBannerSetting> getDataList() {
		return mocolBannerSettings;
	}

	/**
	 * Stores the given list as is, with no null substitution, unlike the constructor.
	 */
	public void setDataList(List<clsBannerSetting> dataList) {
		mocolBannerSettings = dataList;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The identity check works because instantiateItem returns the page view itself as the
		// page's key.
		return arg0 == ((View) arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((BannerItemView) object).DestroyView();
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The new page is inserted at child index 0 of the pager, with a listener bound to this
		// position's banner.
		BannerItemView imageView = new BannerItemView(mContext);

		clsBannerSetting banner = mocolBannerSettings.get(position);

		imageView.SetView(banner, new BannerClick(banner), mImageCache,
				mImageRootPath, mImageRootUrl);

		((ViewPager) container).addView(imageView, 0);

		return imageView;
	}

	/**
	 * Holds the banner it was created for, so each page's click reads that page's own link.
	 */
	private class BannerClick implements View.OnClickListener {
		private clsBannerSetting mBanner;

		public BannerClick(clsBannerSetting banner) {
			mBanner = banner;
		}

		@Override
		public void onClick(View v) {
			String url = mBanner.getLink();
			// TextUtils.isEmpty treats null and "" alike, so a banner without a link does nothing
			// when tapped.
			if (!TextUtils.isEmpty(url)) {
				WebviewActivity.startActivity(mContext, "", url);
			}
		}

	}

}
