/*
 * Presents clsInsertMember entries as InsertMemberView rows. A recycled row whose member ID
 * differs from this position's is destroyed and replaced; a matching one is reloaded.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.InsertMemberView;
import com.fenrono.app.android.dbclass.clsInsertMember;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class InsertMemberADT extends BasicAdapter {

    private Context mContext;

    private List<clsInsertMember> list;

    public InsertMemberADT(Context mContext, List<clsInsertMember> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference only.
     */
    public void setData(List<clsInsertMember> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public clsInsertMember getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        clsInsertMember mem = list.get(position);
        InsertMemberView itemView;
        if (view != null) {
            itemView = (InsertMemberView) view;
            clsInsertMember memView = itemView.getData();
            // The member IDs are compared with !=; when they differ the recycled row is destroyed
            // before a new one is bound.
            if (mem.getEmenberId() != memView.getEmenberId()) {
                itemView.destroyView();
                itemView = new InsertMemberView(this.mContext);
                itemView.setData(mem);
            } else {
                itemView.reloadView();
            }
        } else {
            itemView = new InsertMemberView(this.mContext);
            itemView.setData(mem);
        }
        return itemView;
    }
}
