package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import sanvio.libs.util.FileUtils;
import sanvio.libs.util.ImageCache;

/**
 * Row view for one AndyTrack entry. It reuses the activity highlight layout.
 */
public class AndyTrackItemView extends LinearLayout {

    private Context mContext;
    private clsAndyTrack mClsAndyTrack;

    private TextView txtTitle;
    private TextView txtDate;
    private ImageView imgPhoto;

    public AndyTrackItemView(Context _context) {
        super(_context);
        this.mContext = _context;
        createViews();
    }

    private void createViews() {

        this.mContext = getContext();

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.item_activity_highlight, this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDate = (TextView) findViewById(R.id.txtDate);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
    }

    public void setData(clsAndyTrack _activity, ImageCache imageCache) {

        this.mClsAndyTrack = _activity;
        reloadView();
    }

    public void reloadView() {
        txtTitle.setText(mClsAndyTrack.getTitle());
        txtDate.setText(mClsAndyTrack.getDate());

        imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Ends up as the load model: the photo URL when it holds a slash, otherwise left as set
        // here.
        String photoName = "";
        if (mClsAndyTrack.getPhoto() != null) {
            String photo = mClsAndyTrack.getPhoto();
            // lastIndexOf gives -1 when there is no slash, so filenamePos is 0 and the branch is
            // skipped. For "a/b/c.jpg", filenamePos is 4 and "a/b/" + "c.jpg" is loaded.
            int filenamePos = photo.lastIndexOf("/") + 1;
            if (filenamePos > 0) {
                String photoPath = photo.substring(0, filenamePos);
                photoName = photo.substring(filenamePos);
                photoPath += photoName;

                photoName = photoPath;
            }
        }

        // With the disk cache off, a photo replaced on the server is fetched again instead of
        // served stale. The watermark shows until the load completes.
        Glide.with(mContext).load(photoName).placeholder(R.drawable.awc_watermark).diskCacheStrategy(DiskCacheStrategy.NONE).into(imgPhoto);
    }

    public clsAndyTrack getData() {
        return mClsAndyTrack;
    }

    public void destroyView() {
    }
}
