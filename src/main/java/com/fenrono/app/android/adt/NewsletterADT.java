/*
 * Adapts a list of newsletter records into list rows, where each row is a NewsletterItemView bound
 * to one record. The list passed to the constructor, or later to setData, must be non-null because
 * getCount and getView read it directly. getView reuses a recycled row only when it already shows
 * the record with the same ID; otherwise it builds a new one.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.NewsletterItemView;
import com.fenrono.app.android.dbclass.clsNewsletter;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class NewsletterADT extends BasicAdapter
{
    private List< clsNewsletter > listItems;
    private Context context;
    /**
     * Built once in the constructor from the app's file root and the download base URL, each
     * followed by "AndyVideo/".
     */
    private String mPhotoPath, mPhotoUrl;

    public NewsletterADT(Context context, List< clsNewsletter > listItems)
    {
        this.context = context;
        this.listItems = listItems;

        this.mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
        this.mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
    }

    public void setData(List< clsNewsletter > listItems)
    {
        // Only swaps the reference and does not notify the list, so the caller must call
        // notifyDataSetChanged afterwards.
        this.listItems = listItems;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public clsNewsletter getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        clsNewsletter insItem = listItems.get(position);
        NewsletterItemView insView;

        // A recycled row is kept only if it still shows the same record ID. A row for another
        // record is torn down with destroyView and replaced, so the layout is never rebound to a
        // different newsletter.
        if (convertView != null)
        {
            insView = (NewsletterItemView) convertView;

            if (!insView.getData().getID().equals(insItem.getID()))
            {
                insView.destroyView();
                insView = new NewsletterItemView(context);
                insView.setData(insItem);
            } else
            {
                // Same record as before, so the existing row only refreshes its content.
                insView.reloadView();
            }
        } else
        {
            insView = new NewsletterItemView(context);
            insView.setData(insItem);
        }

        return insView;
    }
}
