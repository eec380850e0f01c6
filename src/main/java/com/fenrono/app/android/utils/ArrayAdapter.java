package com.fenrono.app.android.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over an in-memory list of items. Subclasses build the row views in getView.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected Context mmContext;
    protected List<T> mmList = new ArrayList<T>();

    public ArrayAdapter(Context context) {
        mmContext = context;
    }

    /**
     * Appends items and refreshes the list.
     */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mmList.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mmList.size();
    }

    @Override
    public T getItem(int position) {
        return mmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
