package com.fenrono.app.android.adt;

import android.content.Context;

import com.fenrono.app.android.dbclass.clsSysEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar events of the list mode: SysEventADT's rows over a list that starts empty; setData
 * replaces the rows (null means none).
 */
public class EventListADT extends SysEventADT
{
    private final List< clsSysEvent > rows;

    public EventListADT(Context context)
    {
        this(context, new ArrayList<clsSysEvent>());
    }

    private EventListADT(Context context, List< clsSysEvent > rows)
    {
        super(context, rows);
        this.rows = rows;
    }

    public void setData(List< clsSysEvent > data)
    {
        rows.clear();
        if (data != null) rows.addAll(data);
    }
}
