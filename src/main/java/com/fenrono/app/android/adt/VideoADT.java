/*
 * Supplies one VideoItemView row per clsAndyVideo in a list the caller owns. The constructor fixes
 * a local folder and a download URL, both ending in "AndyVideo/", and getView hands them, with the
 * adapter's image cache, to each row. A recycled row is kept only when it still holds an equal
 * video.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.VideoItemView;
import com.fenrono.app.android.dbclass.clsAndyVideo;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class VideoADT extends BasicAdapter {

    private List<clsAndyVideo> listItems;
    private Context context;
    private String mPhotoPath;
    private String mPhotoUrl;

    public VideoADT(Context context, List<clsAndyVideo> listItems) {
        super();
        this.context = context;
        this.listItems = listItems;

        mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
        mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows have no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppLog.d(mPhotoUrl);

        VideoItemView item;

        clsAndyVideo clsVideo = listItems.get(position);
        // A recycled row whose video is not equal to this position's is destroyed and replaced
        // rather than rebound; an equal one just reloads its views.
        if (convertView != null) {
            item = (VideoItemView) convertView;
            if (!item.getData().equals(clsVideo)) {
                item.destroyView();
                item = new VideoItemView(context);
                item.setData(clsVideo, mPhotoPath, mPhotoUrl, imageCache);
            } else {
                item.reloadView();
            }
        } else {
            item = new VideoItemView(context);
            item.setData(clsVideo, mPhotoPath, mPhotoUrl, imageCache);
        }

        return item;
    }
}
