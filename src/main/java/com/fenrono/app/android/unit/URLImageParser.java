package com.fenrono.app.android.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class URLImageParser implements Html.ImageGetter,Html.TagHandler {
	Context mContext;
	final TextView mTextView;

	public URLImageParser(Context context, TextView textView) {
		mTextView = textView;
		mContext = context;
	}

	/**
	 * get resource id by specific name, return -1 if find non resoure
	 *
	 * @param variableName resoure name
	 * @param c            resource class, ex: R.drawable.class
	 * @return -1 if not found
	 */
	public static int getResId(String variableName, Class<?> c) {

		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
						  XMLReader xmlReader) {
		AppLog.d("### " + tag);
		if (tag.equals("ul") && !opening) output.append("\n");
		if (tag.equals("li") && opening) output.append("\n\t\u2022\t");
	}

	@Override
	public Drawable getDrawable(String source) {
		AppLog.d("### " + source);
		if (source.contains("res:")) {
			int rid = source.indexOf(":");
			String rn = source.substring(rid + 1);
			AppLog.d(rn);
			int id = getResId(rn, R.drawable.class);
			final UrlDrawable urlDrawable = new UrlDrawable();
			BitmapTarget bt = new BitmapTarget(urlDrawable);
			float scale = mContext.getResources().getDisplayMetrics().density;
			float newValue = 10 * scale;
			bt.setWidthHeight(Math.round(newValue), Math.round(newValue));
			Glide.with(mContext).load(id).asBitmap().into(bt);

			mTextView.setText(mTextView.getText());

			return urlDrawable;

		} else {

			final UrlDrawable urlDrawable = new UrlDrawable();

			Glide.with(mContext).load(source).asBitmap().into(new BitmapTarget(urlDrawable));

			mTextView.setText(mTextView.getText());
			return urlDrawable;
		}


	}

	@SuppressWarnings("deprecation")
	class UrlDrawable extends BitmapDrawable {
		// the drawable that you need to set, you could set the initial drawing
		// with the loading image if you need to
		private Drawable drawable;

		@SuppressWarnings("deprecation")
		public UrlDrawable() {
			// set a default drawable here, as watermark to check when getting
			// no image
			setDrawable(mContext.getResources().getDrawable(
					R.drawable.awc_watermark));
		}

		@Override
		public void draw(Canvas canvas) {
			// override the draw to facilitate refresh function later
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			this.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		}

		public void setDrawableWithoutRect(Drawable drawable) {
			this.drawable = drawable;
		}

	}

	private class BitmapTarget extends SimpleTarget<Bitmap> {
		private final UrlDrawable urlDrawable;
		private int _w = 0;
		private int _h = 0;

		public BitmapTarget(UrlDrawable urlDrawable) {

			this.urlDrawable = urlDrawable;
		}

		/**
		 * set Image's fixed Width & Height
		 *
		 * @param w fixed width
		 * @param h fixed height
		 */
		public void setWidthHeight(int w, int h) {
			_w = w;
			_h = h;
		}

		@Override
		public void onResourceReady(final Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
			mTextView.post(new Runnable() {

				@Override
				public void run() {
					// resize
					Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);


					if (_w == 0 && _h == 0) {
						// no fixed size: fit the text view width, keeping the aspect ratio
						int width = mTextView.getWidth();
						if (width == 0) width = drawable.getIntrinsicWidth();
						int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

						AppLog.d("### " + height + " , " + width);
						Rect rect = new Rect(0, 0, width, height);
						drawable.setBounds(rect);


						// change the reference of the current drawable to the
						// loaded result
						urlDrawable.setDrawableWithoutRect(drawable);
						urlDrawable.setBounds(rect);

						// redraw the image by invalidating the container
						mTextView.setText(mTextView.getText());

					} else {
						Rect rect = new Rect(0, 0, _w, _h);
						drawable.setBounds(rect);

						// change the reference of the current drawable to the
						// loaded result
						urlDrawable.setDrawableWithoutRect(drawable);
						urlDrawable.setBounds(rect);

						// redraw the image by invalidating the container
						mTextView.setText(mTextView.getText());
					}
				}
			});

		}

	}
}
