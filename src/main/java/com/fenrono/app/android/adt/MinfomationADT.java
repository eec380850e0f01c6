/*
 * Shows clsOnline records as MinfomationItemView rows, keyed by their app date. A recycled row is
 * reloaded when its date equals this position's; otherwise it is destroyed and replaced. The list
 * is set only by the constructor.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.MinfomationItemView;
import com.fenrono.app.android.dbclass.clsOnline;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class MinfomationADT extends BasicAdapter {
	private List<clsOnline> mclsOnline;
	private Context mContext;

	@Override
	public int getCount() {
		// A null list yields zero rows.
		if (mclsOnline != null) {
			return mclsOnline.size();
		} else {
			return 0;
		}
	}

	public MinfomationADT(Context mContext, List<clsOnline> mclsOnline) {
		this.mContext = mContext;
		this.mclsOnline = mclsOnline;
	}

	@Override
	public clsOnline getItem(int position) {
		return mclsOnline.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		clsOnline online = mclsOnline.get(position);
		MinfomationItemView view;
		if (convertView != null) {
			view = (MinfomationItemView) convertView;
			clsOnline viewData = view.getData();
			// Dates are compared with equals on the recycled row's data, so a value match decides
			// reuse.
			if (!viewData.getApp_date().equals(online.getApp_date())) {
				view.destroyView();
				view = new MinfomationItemView(mContext);
				view.setData(online);
			} else {
				view.reloadView();
			}
		} else {
			view = new MinfomationItemView(mContext);
			view.setData(online);
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters here, each row's id is its position, so row 3 has id 3.
		return position;
	}

}
