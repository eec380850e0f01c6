package com.fenrono.app.android.shophelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.utils.ImageHelper;

import java.io.File;

/**
 * Full-screen pager over image URLs. The intent supplies them as "imageUrl" (String[]) and the
 * page to open as "currentPhotoIndex" (0-based), kept within the array.
 */
public class ShopPhotoViewerActivity extends Activity {

	private static final String EXTRA_IMAGE_URL = "imageUrl";
	private static final String EXTRA_CURRENT_PHOTO_INDEX = "currentPhotoIndex";

	private ViewPager mViewPager;
	private ImageView imgClose;
	private TextView txtSubscript;

	private String[] mImageUrls;
	private int mCurrentItem = 0;
	private File mCacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_photo_viewer);

		Intent intent = getIntent();
		if (intent != null) {
			mImageUrls = intent.getStringArrayExtra(EXTRA_IMAGE_URL);
			mCurrentItem = intent.getIntExtra(EXTRA_CURRENT_PHOTO_INDEX, 0);
		}
		// Nothing to show: close at once.
		if (mImageUrls == null || mImageUrls.length == 0) {
			finish();
			return;
		}
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, mImageUrls.length - 1));
		// Same cache and file names as ProductDetailsBannerAdapter, so banner images are reused.
		mCacheDir = getCacheDir();

		findView();
		setupView();
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.shopPhotoPager);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		txtSubscript = (TextView) findViewById(R.id.txtSubscript);
	}

	private void setupView() {
		mViewPager.setAdapter(new PhotoAdapter());
		mViewPager.setCurrentItem(mCurrentItem);
		showSubscript();

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				showSubscript();
			}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The counter is 1-based: position 0 of 3 shows "1 / 3". */
	private void showSubscript() {
		txtSubscript.setText((mCurrentItem + 1) + " / " + mImageUrls.length);
	}

	private static String fileNameOf(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : String.valueOf(url.hashCode());
	}

	/** Decodes the cached file scaled down to about the screen size; null when absent or unreadable. */
	private Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
		int height = Math.max(1, getResources().getDisplayMetrics().heightPixels);
		options.inSampleSize = ImageHelper.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(ShopPhotoViewerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setContentDescription(getString(R.string.shop_photo));
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			String url = mImageUrls[position];
			if (url != null) {
				final String fileName = fileNameOf(url);
				// Downloads once into the cache dir; the callback comes on the main thread, also
				// after a failed download (the page then stays empty).
				ImageHelper.cacheImage(mCacheDir, fileName, url, new ImageHelper.Callback() {
					@Override
					public void onSuccess() {
						if (!isFinishing()) {
							imageView.setImageBitmap(decode(ImageHelper.getFile(mCacheDir, fileName)));
						}
					}
				});
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
