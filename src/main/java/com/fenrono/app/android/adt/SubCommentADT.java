/*
 * Adapts a non-null list of sub-comments into SubCommentItemView rows, reusing a recycled row only
 * when its comment ID matches. It also reports the numeric ID of the last comment in the list.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.SubCommentItemView;
import com.fenrono.app.android.blogclass.SubComment;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class SubCommentADT extends BasicAdapter
{
    private List< SubComment > listItems;
    private Context context;

    public SubCommentADT(Context context, List< SubComment > listItems)
    {
        this.context = context;
        this.listItems = listItems;
    }

    public void setData(List< SubComment > listItems)
    {
        // Swaps the reference without notifying the list view.
        this.listItems = listItems;
    }

    /**
     * Parses the ID of the last element, so it relies on the list being in ID order. For IDs "12"
     * and "15" it returns 15. An empty or null list, or a non-numeric ID, returns 0.
     */
    public int getLastCommentID() {
        try {
            return Integer.parseInt(listItems.get(listItems.size()-1).getComment_ID());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public SubComment getItem(int position)
    {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Id 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SubComment insItem = listItems.get(position);
        SubCommentItemView insView;

        if (convertView != null)
        {
            insView = (SubCommentItemView) convertView;

            // The comment IDs are compared as strings; a different comment means a new view
            // instead of rebinding the old one.
            if (!insView.getData().getComment_ID().equals(insItem.getComment_ID()))
            {
                insView.destroyView();
                insView = new SubCommentItemView(context);
                insView.setData(insItem);
            } else
            {
                insView.reloadView();
            }
        } else
        {
            insView = new SubCommentItemView(context);
            insView.setData(insItem);
        }

        return insView;
    }
}
