/*
 * Renders one video entry in a grid cell: the title in the current language, the publish date and
 * a thumbnail loaded with Glide. setData stores the video and its paths, then calls reloadView to
 * fill the views. reloadView reads LanguageSetting.mCurLanguage on each call.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAndyVideo;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import sanvio.libs.util.ImageCache;

public class VideoItemView extends LinearLayout {
    private ImageCache moImageCache;
    private ImageView imgPhoto;
    private TextView txtName;
    private TextView txtDate;
    private TextView txtSecond;
    private clsAndyVideo mClsAndyVideo;
    private String mPhotoPath;
    private String mPhotoDownLoadPath;
    private Context mContext;

    public VideoItemView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        final LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.item_grid_video, this);
        mContext = getContext();


        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtSecond = (TextView) findViewById(R.id.txtSecond);
    }

    /**
     * The path, DownLoadPath and image cache arguments are only stored here. reloadView builds the
     * thumbnail URL from DownLoadPath.
     */
    public void setData(clsAndyVideo p_clsAndyArticle, String path, String DownLoadPath, ImageCache mImageCache) {
        mClsAndyVideo = p_clsAndyArticle;
        moImageCache = mImageCache;
        mPhotoPath = path;
        mPhotoDownLoadPath = DownLoadPath;
        reloadView();

    }

    public void reloadView() {
        txtName.setText(mClsAndyVideo.getTitle(LanguageSetting.mCurLanguage));
        txtDate.setText(mClsAndyVideo.getPublishDate());


        String sPhotoFilename = mClsAndyVideo.getPhoto();

        AppLog.d(mPhotoPath);
        AppLog.d(mPhotoDownLoadPath);
        AppLog.d(sPhotoFilename);
        // Switches only the scheme of the site host in mPhotoPath to match
        // Configure.mobile_appication_https. Other hosts pass through unchanged, and repeated
        // reloads give the same result.
        if (Configure.mobile_appication_https){
            mPhotoPath = mPhotoPath.replace("http://www.fanclub.example","https://www.fanclub.example");
        }else{
            mPhotoPath = mPhotoPath.replace("https://www.fanclub.example","http://www.fanclub.example");
        }
        // The thumbnail URL is plain concatenation, so DownLoadPath needs its trailing slash. For
        // example, a base ending in video/ plus clip1.jpg gives video/clip1.jpg.
        // DiskCacheStrategy.NONE skips Glide's disk cache, and the watermark shows until the image
        // arrives.
        AppLog.d(mPhotoDownLoadPath + sPhotoFilename);
        // Show video thumbnail.
        Glide.with(getContext())
                .load(mPhotoDownLoadPath + sPhotoFilename)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.awc_watermark)
                .into(imgPhoto);
    }

    public void destroyView() {
    }


    public clsAndyVideo getData() {
        return mClsAndyVideo;
    }

}
