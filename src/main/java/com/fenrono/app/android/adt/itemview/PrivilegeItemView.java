/*
 * Shows a privilege's title and a square thumbnail loaded through a SanvioImageView with a shared
 * ImageCache. Each privilege's images are stored in a folder of their own under the app file root.
 * A privilege with no image URL gets the watermark drawable. setData stores the privilege and
 * cache and calls reloadView.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsPrivilege;

import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;
import sanvio.libs.view.SanvioImageView;

public class PrivilegeItemView extends LinearLayout {
	private Context mContext;
	
	private clsPrivilege mclsPrivilege;
	private TextView txtTitle;
	private SanvioImageView imgPhoto;
	private ImageCache moImageCache;
	
	public PrivilegeItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_privilege, this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgPhoto = (SanvioImageView) findViewById(R.id.imgPhoto);
	}
	
	public void setData(clsPrivilege  data, ImageCache imageCache) {
		mclsPrivilege = data;
		moImageCache = imageCache;
		reloadView();
	}
	
	public void reloadView() {
		txtTitle.setText( mclsPrivilege.getTitle()  );
		
		
		// The same scaled value for both sides keeps the thumbnail square.
		int width = DisplayUtils.getScaledValue(50);
		int height = DisplayUtils.getScaledValue(50);
		
		imgPhoto.setImageViewSize(width, height);   	
	    imgPhoto.setDefaultImage(R.drawable.awc_watermark);
      	imgPhoto.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// When the image view reports status "3" no image is loaded or replaced.
		if(!imgPhoto.getStatus().equals("3")) {
      		String[] imageUrl = mclsPrivilege.getImgeUrl();
      		
      		
      		// The array must hold at least two entries: [0] goes where FlowItemView passes the
      		// remote directory and [1] where it passes the file name.
      		if(imageUrl != null ){
          		
      			// ID 12 gives the file root plus "Privilege/12/", so two privileges with the same
      			// file name do not share a local file.
      			String path = FileUtils.getFileRootDir(mContext) + "Privilege/" +mclsPrivilege.getID()+"/"; 
          		
          		
          		imgPhoto.LoadImage( path, imageUrl[0], imageUrl[1], null, moImageCache);
      		} else {
      			imgPhoto.LoadImgFromRes(R.drawable.awc_watermark);
      		}
		} 
		
	}
	public clsPrivilege getData(){
		return mclsPrivilege;
	}
	
	public void destroyView(){
		
	}

}
