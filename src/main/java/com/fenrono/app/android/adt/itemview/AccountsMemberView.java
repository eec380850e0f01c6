/*
 * Displays one member as a four-cell row of number, name, type and cost. setData stores the
 * clsMember and calls reloadView, which fills the cells, so reloadView must not run before
 * setData.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsMember;

import java.util.Objects;

public class AccountsMemberView extends LinearLayout {

    private Context mContext;
    private clsMember clsmember;

    private TextView list_accountsid;
    private TextView list_accountsname;
    private TextView list_accountstype;
    private TextView list_accountsprice;

    public AccountsMemberView(Context _context) {
        super(_context);
        this.mContext = _context;
        createViews();
    }

    public void createViews() {

        // getContext returns the context given to super, so this leaves the same value;
        // createViews has to run after super so the inflated layout attaches to this view.
        mContext = getContext();

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.item_accountsmemberlist, this);

        list_accountsid = (TextView) findViewById(R.id.list_accountsid);
        list_accountsname = (TextView) findViewById(R.id.list_accountsname);
        list_accountstype = (TextView) findViewById(R.id.list_accountstype);
        list_accountsprice = (TextView) findViewById(R.id.list_accountsprice);
    }

    public void setData(clsMember _class) {

        clsmember = _class;
        reloadView();
    }

    public void reloadView() {

        // When the member number equals the empty string, the number cell and the type cell both
        // show the non-member label with every colon removed; otherwise they show the number and
        // the member type. Name and cost are set in every case.
        list_accountsid.setText((Objects.equals(clsmember.getMem_number(), "")) ? mContext.getResources().getString(R.string.non_member_price).replace(":", "") : clsmember.getMem_number());
        list_accountsname.setText(clsmember.getName());
        list_accountstype.setText((Objects.equals(clsmember.getMem_number(), "")) ? mContext.getResources().getString(R.string.non_member_price).replace(":", "") : clsmember.getMember_type());
        list_accountsprice.setText(clsmember.getMember_cost());
    }

    public clsMember getData() {
        return clsmember;
    }

    public void destroyView() {
    }
}
