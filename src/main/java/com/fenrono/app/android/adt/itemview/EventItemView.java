/*
 * Shows one event as a list row with its title and date, inflated from item_event, following the
 * same setData-then-reloadView pattern as the other row views.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsEvent;

public class EventItemView extends LinearLayout {
    private Context mContext;
    private clsEvent mclsEvent;
    
    private TextView txtTitle, txtDisplayDate;
    
    public EventItemView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.item_event, this);
        
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDisplayDate = (TextView)findViewById(R.id.txtDisplayDate);

    }

    /**
     * Stores the event and redraws at once, so a reused row only needs a new call.
     */
    public void setData(clsEvent blog) {
        mclsEvent = blog;
        reloadView();
    }
    /**
     * setData must have been called first; both texts come straight from the held event.
     */
    public void reloadView() {
        txtTitle.setText(mclsEvent.getTitle());
        txtDisplayDate.setText(mclsEvent.getDate());
    }
    public clsEvent getData() {
        return mclsEvent;
    }

    public void destroyView() {

    }
    
    
}
