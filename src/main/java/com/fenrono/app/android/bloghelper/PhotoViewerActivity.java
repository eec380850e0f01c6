/*
 * Shows a swipeable, zoomable full-screen gallery built from String-array extras, with a counter
 * bar, a close button, a text button and, for pages that have a video address, a play button.
 * onCreate reads and clamps the extras, wires the buttons and installs the PhotoADT adapter. Each
 * page selection stores the position in mCurrentItem and calls updateBar; the bar and the text
 * button both read that position. itemOf lets the text and video arrays be absent or shorter than
 * the image array.
 */
package com.fenrono.app.android.bloghelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrono.app.android.R;
import com.fenrono.app.android.fragment.dialog.BlogContentFragment;
import com.fenrono.app.android.view.ZoomImageView;

/**
 * Full-screen pager over a post's pictures. The extras are index-aligned String arrays:
 * "imageUrl" (required), "commentArray" (the text of the post that owns each picture) and
 * "videoUrl" (null for a photo). A video page shows a play button that opens the video; the
 * text button shows the page's text in BlogContentFragment.
 */
public class PhotoViewerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URL = "imageUrl";
	public static final String EXTRA_COMMENT_ARRAY = "commentArray";
	public static final String EXTRA_VIDEO_URL = "videoUrl";
	public static final String EXTRA_CURRENT_INDEX = "currentPhotoIndex";

	private String[] mImageUrls;
	private String[] mComments;
	private String[] mVideoUrls;
	/**
	 * Position of the page on screen, kept current by the page-change listener; the text button
	 * uses it to pick the text it shows.
	 */
	private int mCurrentItem = 0;

	private ViewPager mViewPager;
	private View layoutViewerBar;
	private TextView txtSubscript, txtShowContent;

	/** Opens the viewer on the given pictures, from any context (web pages use it for image links). */
	public static void openPhotoViewer(Context context, String[] urls) {
		Intent intent = new Intent(context, PhotoViewerActivity.class);
		intent.putExtra(EXTRA_IMAGE_URL, urls);
		// Starting an activity from a context that is not an Activity, such as an application or
		// service context, needs a new task, or Android refuses the launch.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_photo_viewer);

		Intent intent = getIntent();
		mImageUrls = intent.getStringArrayExtra(EXTRA_IMAGE_URL);
		if (mImageUrls == null) {
			// An empty array keeps getCount and the counter working without null checks; the pager
			// then has no pages.
			mImageUrls = new String[0];
		}
		mComments = intent.getStringArrayExtra(EXTRA_COMMENT_ARRAY);
		mVideoUrls = intent.getStringArrayExtra(EXTRA_VIDEO_URL);
		// Clamps the start index into 0..length-1: 7 with three images gives 2, and with no images
		// min gives -1, which max lifts back to 0.
		mCurrentItem = Math.max(0, Math.min(intent.getIntExtra(EXTRA_CURRENT_INDEX, 0), mImageUrls.length - 1));

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		layoutViewerBar = findViewById(R.id.layoutViewerBar);
		txtSubscript = (TextView) findViewById(R.id.txtSubscript);
		txtShowContent = (TextView) findViewById(R.id.txtShowContent);

		findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtShowContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current page's text and opens nothing when there is none; updateBar
				// shows the same case by hiding this button.
				String content = itemOf(mComments, mCurrentItem);
				if (content == null || content.length() == 0) {
					return;
				}
				BlogContentFragment f = new BlogContentFragment();
				Bundle args = new Bundle();
				args.putString(BlogContentFragment.ARG_CONTENT, content);
				f.setArguments(args);
				f.show(getSupportFragmentManager(), "BlogContentFragment");
				onContentDialogShown(true);
			}
		});

		mViewPager.setAdapter(new PhotoADT());
		mViewPager.setCurrentItem(mCurrentItem);
		// The listener is registered after setCurrentItem, so the first page is not reported to
		// it; the explicit updateBar call below fills the bar for that page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				updateBar();
			}
		});
		updateBar();
	}

	/** The caption dialog covers the screen, so the bar is hidden while it is up. */
	public void onContentDialogShown(boolean shown) {
		layoutViewerBar.setVisibility(shown ? View.GONE : View.VISIBLE);
	}

	/**
	 * Null- and bounds-checked lookup that returns null for a missing array or an index past its
	 * end, so the optional arrays may be shorter than the image array.
	 */
	private static String itemOf(String[] array, int index) {
		if (array == null || index < 0 || index >= array.length) {
			return null;
		}
		return array[index];
	}

	/** "n / N" counter; the text button only for a page that has text. */
	private void updateBar() {
		// The counter is one-based, so position 0 of five images reads "1 / 5"; it is blank when
		// there are no images.
		txtSubscript.setText(mImageUrls.length == 0 ? "" : (mCurrentItem + 1) + " / " + mImageUrls.length);
		String content = itemOf(mComments, mCurrentItem);
		txtShowContent.setVisibility(content != null && content.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private class PhotoADT extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the FrameLayout that instantiateItem returns, so an
			// identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new FrameLayout holding a full-size zoomable image, with an optional
			// centered play button on top.
			FrameLayout page = new FrameLayout(PhotoViewerActivity.this);

			ZoomImageView image = new ZoomImageView(PhotoViewerActivity.this);
			page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			String url = mImageUrls[position];
			// A null or empty URL leaves the image blank, and a failed load shows the watermark
			// drawable.
			if (url != null && url.length() > 0) {
				Glide.with(PhotoViewerActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.drawable.awc_watermark).into(image);
			}

			final String video = itemOf(mVideoUrls, position);
			if (video != null && video.length() > 0) {
				ImageView play = new ImageView(PhotoViewerActivity.this);
				play.setImageResource(R.drawable.blog_ic_play);
				play.setContentDescription(getString(R.string.str_video));
				// Converts 64 density-independent pixels to pixels, giving 128 px at density 2.
				int size = (int) (64 * getResources().getDisplayMetrics().density);
				page.addView(play, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
				play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// An implicit view intent with a video MIME type hands the address to any
						// installed app that handles video.
						intent.setDataAndType(Uri.parse(video), "video/*");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no video player on the device
						}
					}
				});
			}

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView in instantiateItem, since the object is the page view itself.
			container.removeView((View) object);
		}
	}
}
