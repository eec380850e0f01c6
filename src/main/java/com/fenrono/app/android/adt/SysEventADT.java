/*
 * Adapts a non-null list of system events into SysEventItemView rows. A recycled row is reused
 * when it shows the same event ID and is otherwise replaced. The list is fixed at construction,
 * because the class has no setter.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.SysEventItemView;
import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class SysEventADT extends BasicAdapter
{
    private List< clsSysEvent > listItems;
    private Context context;
    private String mPhotoPath, mPhotoUrl;

    public SysEventADT(Context context, List< clsSysEvent > listItems)
    {
        this.context = context;
        this.listItems = listItems;

        // Both are the file root or the download URL with "AndyVideo/" appended, computed once.
        this.mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
        this.mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public clsSysEvent getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row shares id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        clsSysEvent insItem = listItems.get(position);
        SysEventItemView insView;

        if (convertView != null)
        {
            insView = (SysEventItemView) convertView;

            // Events are matched by getEventID rather than a general ID. The ID of the recycled
            // row's event must not be null for equals.
            if (!insView.getData().getEventID().equals(insItem.getEventID()))
            {
                insView.destroyView();
                insView = new SysEventItemView(context);
                insView.setData(insItem);
            } else
            {
                // Same event, so the existing row refreshes in place.
                insView.reloadView();
            }
        } else
        {
            insView = new SysEventItemView(context);
            insView.setData(insItem);
        }

        return insView;
    }
}
