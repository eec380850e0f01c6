/*
 * Adapts a non-null list of privilege records into PrivilegeItemView rows, reusing a recycled row
 * when its record ID matches and otherwise building a new one. When a new row is bound it also
 * receives imageCache, so that images can be shared across rows.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.PrivilegeItemView;
import com.fenrono.app.android.dbclass.clsPrivilege;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class PrivilegeADT extends BasicAdapter
{
    private List< clsPrivilege > listItems;
    private Context context;
    private String mPhotoPath, mPhotoUrl;

    public PrivilegeADT(Context context, List< clsPrivilege > listItems)
    {
        this.context = context;
        this.listItems = listItems;

        // Each of these two paths is a base location with "AndyVideo/" appended, fixed when the
        // adapter is built.
        this.mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
        this.mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
    }

    public void setData(List< clsPrivilege > listItems)
    {
        // Swaps the reference without notifying; call notifyDataSetChanged afterwards.
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public clsPrivilege getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Constant id 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        clsPrivilege insItem = listItems.get(position);
        PrivilegeItemView insView;

        if (convertView != null)
        {
            insView = (PrivilegeItemView) convertView;

            // The old row is destroyed and a new view is bound with the new record and imageCache,
            // instead of rebinding the old one.
            if (!insView.getData().getID().equals(insItem.getID()))
            {
                insView.destroyView();
                insView = new PrivilegeItemView(context);
                insView.setData(insItem, imageCache);
            } else
            {
                // Same privilege ID, so the row only refreshes.
                insView.reloadView();
            }
        } else
        {
            insView = new PrivilegeItemView(context);
            insView.setData(insItem, imageCache);
        }

        return insView;
    }
}
