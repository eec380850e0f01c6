/*
 * Adapts a non-null list of notice records into NoticeItemView rows. A recycled row is reused when
 * it shows the same notice ID and is otherwise replaced. A debug line with the notice GUID is
 * logged each time a fresh row is built.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.NoticeItemView;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class NoticeADT extends BasicAdapter
{
    private List< clsNotice > listItems;
    private Context context;
    private String mPhotoPath, mPhotoUrl;

    public NoticeADT(Context context, List< clsNotice > listItems)
    {
        this.context = context;
        this.listItems = listItems;

        // Derived once per adapter as the file root directory plus "AndyVideo/", and the download
        // base URL plus "AndyVideo/".
        this.mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
        this.mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
    }

    public void setData(List< clsNotice > listItems)
    {
        // Replaces the reference only; the caller must call notifyDataSetChanged so the list
        // redraws.
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public clsNotice getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // All positions share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        clsNotice insItem = listItems.get(position);
        NoticeItemView insView;

        if (convertView != null)
        {
            insView = (NoticeItemView) convertView;

            // The IDs are compared with equals, so the ID in the recycled row's record must not be
            // null. A mismatch destroys the old view and builds a new one rather than rebinding
            // it.
            if (!insView.getData().getID().equals(insItem.getID()))
            {
                insView.destroyView();
                insView = new NoticeItemView(context);
                insView.setData(insItem);
            } else
            {
                insView.reloadView();
            }
        } else
        {
            insView = new NoticeItemView(context);
            insView.setData(insItem);
            // Logged only on the branch that creates a new row, not when a row is recycled or
            // reloaded.
            AppLog.d("### " + insItem.getmGuid());
        }

        return insView;
    }
}
