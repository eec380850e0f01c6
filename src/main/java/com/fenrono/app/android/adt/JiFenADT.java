package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.JiFenItemView;
import com.fenrono.app.android.dbclass.clsPointHistory;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

/**
 * One JiFenItemView per points history row. A null list counts as empty.
 */
public class JiFenADT extends BasicAdapter {
	private List<clsPointHistory> mclsPoint;
	private Context mContext;

	public JiFenADT(Context mContext, List<clsPointHistory> mclsPoint) {
		this.mContext = mContext;
		this.mclsPoint = mclsPoint;
	}

	@Override
	public int getCount() {
		if (mclsPoint != null) {
			return mclsPoint.size();
		}
		return 0;
	}

	@Override
	public clsPointHistory getItem(int position) {
		return mclsPoint.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		clsPointHistory point = mclsPoint.get(position);
		JiFenItemView view;
		// A recycled row is reused as is when it already shows this row; otherwise it is rebuilt.
		if (convertView != null) {
			view = (JiFenItemView) convertView;
			if (view.getData() != point) {
				view.destroyView();
				view = new JiFenItemView(mContext);
				view.setData(point);
			} else {
				view.reloadView();
			}
		} else {
			view = new JiFenItemView(mContext);
			view.setData(point);
		}
		return view;
	}
}
