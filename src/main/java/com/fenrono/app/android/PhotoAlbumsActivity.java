/*
 * Shows a list of image attachments as a swipeable full-screen album. The list and starting index
 * arrive as intent extras ("ColAttachments", "Current"); setupView wires a ViewPager whose adapter
 * builds one zoomable image view per page, while the close, previous, next and download buttons
 * act on mCurrentItem, which the page listener and the arrow buttons keep in step with the pager.
 * Images are looked up by file name under a local "HotNews/" folder, and the download button,
 * shown only for attachments whose getIsAndyPhoto is non-zero, copies the current image into the
 * device gallery.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.dbclass.clsAttachment;
import com.fenrono.app.android.view.ZoomImageView;

import java.util.List;

import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ToastUtils;

public class PhotoAlbumsActivity extends Activity {

	private Context mContext;
	private ViewPager mViewPager;
	private List<clsAttachment> mColAttachments;
	private int mCount = 0;
	/**
	 * One slot per attachment, indexed by pager position; instantiateItem stores each page view
	 * here so destroyItem can remove the same view.
	 */
	private ImageView[] mImageViews;
	
	private ImageView imgClose, imgDownLoad, imgLeft, imgRight;
	private TextView txtSubscript;
	/**
	 * Zero-based index of the shown page; the subscript displays it one-based, e.g. index 2 of 5
	 * items shows "3 / 5".
	 */
	private int mCurrentItem = 0;
	private String mRootPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.activity_photo_albums);
		
		Intent intent = getIntent();
		if(intent != null) {
			mColAttachments = intent.getParcelableArrayListExtra("ColAttachments");
			mCurrentItem = intent.getIntExtra("Current", 0);
			
			mImageViews = new ImageView[mColAttachments.size()];
		}
		
		findView();
		setupView();
	}
	
	private void findView(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		imgDownLoad = (ImageView) findViewById(R.id.imgDownLoad);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);

		txtSubscript = (TextView) findViewById(R.id.txtSubscript);
	}
	
	private void setupView(){
		// Local cache folder for album images; both loading and saving build paths as this folder
		// plus the attachment's file name.
		mRootPath = FileUtils.getFileRootDir(mContext) + "HotNews/";
		mCount = mColAttachments.size();
		mViewPager.setAdapter(new AlbumsADT());
		mViewPager.setCurrentItem(mCurrentItem);
		
		// Done by hand for the starting page, because the page listener is attached only after the
		// initial setCurrentItem and so does not run for it.
		canDownload(mCurrentItem);
		txtSubscript.setText((mCurrentItem+1) + " / " + mCount);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
				
				canDownload(mCurrentItem);
				
				txtSubscript.setText((mCurrentItem+1) + " / " + mCount);
			}
			
		});
		
		imgClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PhotoAlbumsActivity.this.finish();
			}
			
		});

		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checks keep mCurrentItem within 0 to mCount-1; the index and subscript are
				// set here directly, and the page listener later writes the same values.
				if(mCurrentItem-1>=0) {
					mCurrentItem -= 1;
					txtSubscript.setText((mCurrentItem + 1) + " / " + mCount);
					mViewPager.setCurrentItem(mCurrentItem,true);
				}

			}

		});

		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mCurrentItem+1<mCount) {
					mCurrentItem += 1;
					txtSubscript.setText((mCurrentItem + 1) + " / " + mCount);
					mViewPager.setCurrentItem(mCurrentItem,true);
				}

			}

		});
		
		imgDownLoad.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The file name is everything after the last '/': for "a/b/c.jpg" lastIndexOf
				// gives 3, index becomes 4 and the name is "c.jpg". With no '/', lastIndexOf gives
				// -1, index becomes 0 and nothing is saved.
				clsAttachment data = mColAttachments.get(mCurrentItem);
				String fileFullPath = data.getImage();
				int index = fileFullPath.lastIndexOf("/");
				index++;

				if(index > 0) {
					String fileName = fileFullPath.substring(index);

					try {
						// Inserts the cached copy under mRootPath into the media store, then sends
						// a media-scanner broadcast for the same file path; any exception is only
						// printed.
						MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mRootPath + fileName, "", null);
						//寄發廣播通知相簿檔案有變化
						mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mRootPath + fileName)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				ToastUtils.showToast(mContext, R.string.save_success);
			}
		});
	}
	
	/**
	 * The download button is hidden and disabled for a null entry or one whose getIsAndyPhoto is
	 * 0, and shown and enabled for any other value.
	 */
	private void canDownload(int position){
		clsAttachment data = mColAttachments.get(position);
		
		if(data == null || data.getIsAndyPhoto() == 0) {
			imgDownLoad.setEnabled(false);
			imgDownLoad.setVisibility(View.GONE);
		} else {
			imgDownLoad.setEnabled(true);
			imgDownLoad.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pager adapter over mColAttachments; the page view itself serves as the key object, which is
	 * why isViewFromObject is an identity check.
	 */
	private class AlbumsADT extends PagerAdapter {
		private String mRootUrl;

		public AlbumsADT(){

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mColAttachments.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews[position]);
		}

		/**
		 * Splits the attachment path at its last '/' into a base URL (slash included) and a file
		 * name, then loads the bitmap from the local cache path and that URL; with no '/' the file
		 * name stays the whole path. If loading throws, the view is still added with a null
		 * bitmap, so the page shows empty instead of breaking the pager.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			clsAttachment data = mColAttachments.get(position);
			String fileFullPath = data.getImage();
			int index = fileFullPath.lastIndexOf("/");
			index++;
			String fileName = fileFullPath;

			if(index > 0) {
				mRootUrl = fileFullPath.substring(0, index);
				fileName = fileFullPath.substring(index);
			}

			Bitmap bitmap = null;
			try {
				bitmap = FileUtils.LoadImage(mRootPath + fileName, mRootUrl + fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ZoomImageView mZoomImageView = new ZoomImageView(mContext);
			mZoomImageView.setImageBitmap(bitmap);
			container.addView(mZoomImageView);

			mImageViews[position] = mZoomImageView;

			return mZoomImageView;
		}

	}

}
