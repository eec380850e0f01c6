package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.SysEventItemView;
import com.fenrono.app.android.dbclass.clsSysEvent;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

/**
 * Calendar events of the list mode, one SysEventItemView per row. Starts empty; setData replaces
 * the rows (null means none).
 */
public class EventListADT extends BasicAdapter
{
    private List< clsSysEvent > listItems = new ArrayList<clsSysEvent>();
    private Context context;

    public EventListADT(Context context)
    {
        this.context = context;
    }

    public void setData(List< clsSysEvent > data)
    {
        this.listItems = data != null ? data : new ArrayList<clsSysEvent>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        clsSysEvent insItem = listItems.get(position);
        SysEventItemView insView;

        if (convertView != null)
        {
            insView = (SysEventItemView) convertView;

            if (!insView.getData().getEventID().equals(insItem.getEventID()))
            {
                insView.destroyView();
                insView = new SysEventItemView(context);
                insView.setData(insItem);
            } else
            {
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
