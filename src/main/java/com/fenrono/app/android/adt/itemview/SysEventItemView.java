/*
 * Inflates item_sysevent into this LinearLayout once, in the constructor, and then fills its two
 * text views from the stored clsSysEvent. setData stores the event and draws it, while reloadView
 * redraws the same object; because it reads LanguageSetting.mCurLanguage each time, a redraw shows
 * the title in whatever language is current.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsSysEvent;
import com.fenrono.app.android.unit.LanguageSetting;

/**
 * Row showing the title (in the current language) and start time of one calendar event. setData
 * must run before reloadView, which reads the stored object.
 */
public class SysEventItemView extends LinearLayout {
    private Context mContext;
    private clsSysEvent mclsSysEvent;

    private TextView txtTitle, txtStartTime;

    public SysEventItemView(Context context) {
        super(context);
        mContext = context;
        createViews();
    }

    private void createViews() {
        // Overwrites the constructor's assignment with getContext(), which returns the same
        // context that was passed to super.
        mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.item_sysevent, this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
    }

    /**
     * Drawing happens right away, so an adapter does not need a separate reloadView call after
     * setData.
     */
    public void setData(clsSysEvent data) {
        mclsSysEvent = data;
        reloadView();
    }

    public void reloadView() {
        txtTitle.setText(mclsSysEvent.getTitle(LanguageSetting.mCurLanguage));
        txtStartTime.setText(mclsSysEvent.getStartTime());
    }

    public clsSysEvent getData() {
        return mclsSysEvent;
    }

    public void destroyView() {

    }
}
