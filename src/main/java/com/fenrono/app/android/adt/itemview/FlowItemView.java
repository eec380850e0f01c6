/*
 * Shows one attachment as a tile in a grid of thumbnails and opens it when tapped. setData stores
 * the album list, the attachment, the cell size and the image cache, then calls reloadView.
 * reloadView shows a play overlay for type 1, loads the thumbnail through the SanvioImageView, and
 * for type 0 also starts a background copy of the full image into the local photo folder. A tap
 * requires a logged-in member; type 1 opens its video URL in an external viewer, any other type
 * opens PhotoAlbumsActivity with the whole list and this item's position. setData must run before
 * reloadView or a tap, since both read the stored attachment.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrono.app.android.PhotoAlbumsActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAttachment;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.UserKeeper;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.view.SanvioImageView;

public class FlowItemView extends FrameLayout {
	private Context mContext;
	
	private SanvioImageView imgPhoto;
	private ImageView imgPlay;
	
	private clsAttachment mClsAttachment;
	/**
	 * Cell size less the 4dp inset taken off in setData; reloadView hands both values to the image
	 * view.
	 */
	private int width;
	private int height;
	private ImageCache moImageCache;
	
	private String mPhotoPath;
	/**
	 * Directory part of the last split URL; reloadView overwrites it first with the thumbnail's
	 * directory and then with the full image's directory.
	 */
	private String mPhotoDownLoadPath;
	
	private List<clsAttachment> mAlbums;
	
	public FlowItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_flow, this);

		imgPhoto = (SanvioImageView) findViewById(R.id.imgPhoto);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
	}
	
	public void setData(List<clsAttachment> arrayList, clsAttachment data, int width, int height, String photoPath, ImageCache imageCache) {
		mAlbums = arrayList;
		mClsAttachment = data;
		moImageCache = imageCache;
		mPhotoPath = photoPath;
		
		// Example: if 4dp is 8px, a 200px cell gives a 192px image.
		this.width = width - DisplayUtils.dip2px(mContext, 4);
		this.height = height - DisplayUtils.dip2px(mContext, 4);

		reloadView();
	}
	
	public void reloadView(){
		// type 1 is a video attachment
		if(mClsAttachment.getType() == 1)
			imgPlay.setVisibility(VISIBLE);
		else 
			imgPlay.setVisibility(GONE);
		
		imgPhoto.setViewStatus();
		imgPhoto.setImageViewSize(width, height);
		imgPhoto.setDefaultImage(R.drawable.awc_watermark);
		imgPhoto.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		// When the image view reports status "3" all loading is skipped, but the click listener
		// below is still attached.
		if(!imgPhoto.getStatus().equals("3")) {
			int iIndex;
			String sThumbnailImg = mClsAttachment.getThumbnail();

			if( sThumbnailImg != null && (iIndex = sThumbnailImg.lastIndexOf("/") + 1) > 0 ) {
				mPhotoDownLoadPath = sThumbnailImg.substring(0, iIndex);
				String fname = sThumbnailImg.substring(iIndex);
				imgPhoto.LoadImage(this.mPhotoPath, mPhotoDownLoadPath, fname, null, moImageCache);
			} else {
				imgPhoto.LoadImgFromRes(R.drawable.awc_watermark);
			}
			
			if(mClsAttachment.getType() == 0) {
				String SImgPath = mClsAttachment.getImage();
				int index = SImgPath.lastIndexOf("/") + 1;
				// A full image path without a slash gives index 0, and no copy is started.
				if(index>0){
					mPhotoDownLoadPath = SImgPath.substring(0, index);
					final String name = SImgPath.substring(index);
					final String photoPath = mPhotoPath;
					final String downLoadPath = mPhotoDownLoadPath;
					// The task uses the paths copied when it is created, so a later setData on
					// this view does not change what it fetches.
					new AsyncTask<String, Integer, String>() {

						@Override
						protected String doInBackground(String... params) {
							try {
								// Any exception is printed and dropped, so the task still returns
								// the local path and onPostExecute logs it whether or not the copy
								// worked.
								FileUtils.LoadImage(photoPath	+ name, downLoadPath + name);
							} catch (Exception e) {
								e.printStackTrace();
							}

							return photoPath + name;
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							Log.d("", "DonwLoad Image:" + result);
						}

					}.execute("");

				}
			}
		}
		
		// Set on every reload; the new assignment replaces the previous listener.
		this.setOnClickListener(mOnClickListener);

	}
	
	public void destroyView(){
		imgPhoto.DestoryImageView();
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A user who is not logged in as a member only gets a message dialog.
			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.MEMBER_LOGINED) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.logcheck, R.string.ok, -1, null, null);	
				return;
			}
			if(mClsAttachment.getType() == 1) {
				String url = mClsAttachment.getVideo();
				// An empty or null video URL makes the tap do nothing.
				if(!TextUtils.isEmpty(url)) {
					Intent videoClient = new Intent(Intent.ACTION_VIEW);
			        videoClient.setDataAndType( Uri.parse(url), "video/*" );
			        mContext.startActivity( videoClient );
				}
			} else {
			    Intent intent = new Intent(mContext,PhotoAlbumsActivity.class); 
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 

				// The cast requires that the list passed to setData is an ArrayList at run time;
				// any other List type throws ClassCastException here.
				intent.putParcelableArrayListExtra("ColAttachments", (ArrayList<clsAttachment>)mAlbums); 
				// indexOf compares with equals, so it gives -1 if the attachment is not in the
				// list.
				intent.putExtra("Current", mAlbums.indexOf(mClsAttachment)); 
			    mContext.startActivity(intent); 
			}
		}
	};
}
