/*
 * Draws one banner picture that fills its parent and can react to clicks. The constructor builds
 * nothing. SetView stores the banner, paths, cache and listener, then creates an ImageView, starts
 * a Glide load of rootUrl plus the banner's photo name, and adds the image to this layout.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsBannerSetting;
import com.fenrono.app.android.unit.AppLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import sanvio.libs.util.ImageCache;

public class BannerItemView extends RelativeLayout {

	private Context mContext;

	private ImageView image;

	private clsBannerSetting moClsBannerSetting;
	private ImageCache mImageCache;
	private String mImageRootPath;
	private String mImageRootUrl;

	private View.OnClickListener mOnClickListener;

	public BannerItemView(Context _context) {
		super(_context);
		this.mContext = _context;
	}

	public void SetView(clsBannerSetting ClsBannerSetting,
			View.OnClickListener onClickListener, ImageCache imageCache,
			String rootPath, String rootUrl) {

		moClsBannerSetting = ClsBannerSetting;
		mImageRootPath = rootPath;
		mImageRootUrl = rootUrl;
		mOnClickListener = onClickListener;
		mImageCache = imageCache;

		// Each SetView call creates and adds a fresh ImageView, so a second call stacks a new
		// image over the first.
		image = new ImageView(mContext);
		AppLog.d("## mImageRootUrl : " + mImageRootUrl);
		AppLog.d("## mImageRootPath : " + mImageRootPath);
		AppLog.d("## moClsBannerSetting.getPhoto() : " + moClsBannerSetting.getPhoto());
		// Glide throws IllegalArgumentException, for example when a load is started for a
		// destroyed activity; the banner then stays without a picture.
		try{
			Glide.with(mContext).load(mImageRootUrl + ClsBannerSetting.getPhoto()).placeholder(R.drawable.awc_watermark).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
		}
		catch (IllegalArgumentException e){
			//No Result
		}
		image.setScaleType(ImageView.ScaleType.FIT_XY);

		// The listener goes on the whole layout, not only on the image.
		if (mOnClickListener != null)
			setOnClickListener(mOnClickListener);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// add image view content
		addView(image, params);
	}

	public void DestroyView() {

		// Only the field is cleared; the ImageView stays added to the layout.
		image = null;
	}

}
