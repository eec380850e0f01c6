/*
 * Binds each clsAndyTrack to an AndyTrackItemView row. A recycled row is reused when its data has
 * the same ID. Otherwise it is destroyed and replaced by a new view that draws images through the
 * imageCache field inherited from BasicAdapter.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.AndyTrackItemView;
import com.fenrono.app.android.dbclass.clsAndyTrack;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class AndyTrackADT extends BasicAdapter {
	private List<clsAndyTrack> listItems;
	private Context context;

	public AndyTrackADT(Context context, List<clsAndyTrack> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	public void setData(List<clsAndyTrack> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Expects a non-null list, since size() is called without a check.
		return listItems.size();
	}

	@Override
	public clsAndyTrack getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		clsAndyTrack item = listItems.get(position);
		AndyTrackItemView itemView;
		if (view != null) {
			itemView = (AndyTrackItemView) view;
			clsAndyTrack data = itemView.getData();
			// IDs are compared with equals, so equal ID values count as the same track even when
			// they are separate objects. On a mismatch the recycled row is torn down rather than
			// rebound.
			if (!data.getID().equals(item.getID())) {
				itemView.destroyView();
				itemView = new AndyTrackItemView(context);
				// The cache is not created here; it is the superclass's field, shared by every row
				// this adapter builds.
				itemView.setData(item, imageCache);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new AndyTrackItemView(context);
			itemView.setData(item, imageCache);
		}
		return itemView;
	}

}
