/*
 * Shows one clsAnnexlist entry as a single line holding its post title. setData stores the entry
 * and calls reloadView, so reloadView must not run before setData.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAnnexlist;

public class AnnexlistView extends LinearLayout {

    private Context mContext;
    private clsAnnexlist cal;
    private TextView listID;

    public AnnexlistView(Context _context) {
        super(_context);
        this.mContext = _context;
        createViews();
    }

    public void createViews() {

        mContext = getContext();

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.item_annexlist, this);

        listID = (TextView) findViewById(R.id.listID);
    }

    public void setData(clsAnnexlist _class) {

        cal = _class;
        reloadView();
    }

    public void reloadView() {

        // The title is read from the stored object on each call, so changes made to that same
        // object show on the next reload.
        listID.setText(cal.getPost_title());
    }

    public clsAnnexlist getData() {
        return cal;
    }

    public void destroyView() {
    }
}
