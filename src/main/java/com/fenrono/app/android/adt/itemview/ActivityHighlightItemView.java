/*
 * Row view for one activity highlight, showing a title, a date and a 50-unit photo. setData stores
 * the highlight and image cache, then calls reloadView. reloadView reads that stored highlight, so
 * it must not run before setData. A photo URL is split at its last slash into a base and a file
 * name for the image loader, with a watermark drawable as the fallback.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsActivityHighlight;

import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.view.SanvioImageView;

public class ActivityHighlightItemView extends LinearLayout
{
	private Context mContext;
	private TextView txtTitle, txtDate;
	private SanvioImageView imgPhoto;

	private clsActivityHighlight mClsActivityHighlight;
	private ImageCache moImageCache;

	public ActivityHighlightItemView(Context aoContext)
	{
		super(aoContext);
		this.mContext = aoContext;

		createViews();
	}

	/**
	 * 创建视图
	 **/
	private void createViews()
	{
		// getContext returns the context handed to super, so this matches the constructor
		// argument.
		mContext = getContext();
		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// the lookups below find them.
		View oBaseView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_highlight, this);

		txtTitle = (TextView) oBaseView.findViewById(R.id.txtTitle);
		txtDate = (TextView) oBaseView.findViewById(R.id.txtDate);
		imgPhoto = (SanvioImageView) oBaseView.findViewById(R.id.imgPhoto);
	}

	/**
	 * 给条目设置数据
	 **/
	public void setData(clsActivityHighlight aoClsActivityHighlight, ImageCache aoImageCache)
	{
		mClsActivityHighlight = aoClsActivityHighlight;
		moImageCache = aoImageCache;
		reloadView();
	}

	/**
	 * 加载条目信息
	 **/
	public void reloadView()
	{
		txtTitle.setText(mClsActivityHighlight.getTitle());
		txtDate.setText(mClsActivityHighlight.getDate());

		// Both sides use the same scaled value, so the photo box is square.
		int mWidth = DisplayUtils.getScaledValue(50);
		int mHeight = DisplayUtils.getScaledValue(50);
		imgPhoto.setImageViewSize(mWidth, mHeight);
		imgPhoto.setDefaultImage(R.drawable.awc_watermark);
		imgPhoto.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

		String url = mClsActivityHighlight.getPhoto();

		if (url != null)
		{
			// For "a/b/c.jpg" the last slash is at 3, so index is 4, giving base "a/b/" and name
			// "c.jpg". With no slash, -1 + 1 gives 0, which takes the watermark branch.
			int index = url.lastIndexOf("/") + 1;
			if (index > 0)
			{
				String baseUrl = url.substring(0, index);
				String imgUrl = url.substring(index);
				// Images are cached in an "ActivityHighlight" subfolder of the app's file root.
				String mCacheDir = FileUtils.getFileRootDir(mContext) + "ActivityHighlight" + "/";

				imgPhoto.LoadImage(mCacheDir, baseUrl, imgUrl, null, moImageCache);
			}
			else
			{
				imgPhoto.LoadImgFromRes(R.drawable.awc_watermark);
			}
		}
		else
		{
			imgPhoto.LoadImgFromRes(R.drawable.awc_watermark);
		}

	}

	public void destroyView()
	{

	}

	/**
	 * The adapter compares this object's ID to decide on reuse; it is null until setData has run.
	 */
	public clsActivityHighlight getData()
	{
		return mClsActivityHighlight;
	}
}
