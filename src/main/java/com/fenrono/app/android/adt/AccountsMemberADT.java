/*
 * Supplies one AccountsMemberView row for each clsMember in the held list. A row handed back by
 * the list is reused and reloaded when it already shows a member with the same member number.
 * Otherwise that row is destroyed and a fresh view is built and bound to this position's member.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.AccountsMemberView;
import com.fenrono.app.android.dbclass.clsMember;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class AccountsMemberADT extends BasicAdapter {
	private List<clsMember> listitem;
	private Context mContext;

	public AccountsMemberADT(Context context, List<clsMember> listItem) {
		this.mContext = context;
		this.listitem = listItem;
	}

	/**
	 * Swaps the list reference only; nothing in this method asks the list to redraw.
	 */
	public void setData(List<clsMember> listItem) {
		this.listitem = listItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing on size().
		if (listitem != null) {
			return listitem.size();
		}
		return 0;
	}

	@Override
	public clsMember getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		clsMember postingItem = listitem.get(position);
		AccountsMemberView itemView;
		if (view != null) {
			itemView = (AccountsMemberView) view;
			clsMember mem = itemView.getData();
			// Rows are matched by member number: a recycled row showing another member is torn
			// down and replaced, while the same member is just reloaded in place.
			if (mem.getMem_number() != postingItem.getMem_number()) {
				itemView.destroyView();
				itemView = new AccountsMemberView(this.mContext);
				itemView.setData(postingItem);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new AccountsMemberView(this.mContext);
			itemView.setData(postingItem);
		}
		return itemView;
	}
}
