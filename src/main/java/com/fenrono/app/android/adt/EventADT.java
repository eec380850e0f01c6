/*
 * Binds clsEvent items to EventItemView rows. A recycled row is reused when its event ID matches;
 * otherwise it is destroyed and replaced by a new view. The constructor also builds local and
 * remote prefixes that end in "AndyVideo/".
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.EventItemView;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class EventADT extends BasicAdapter {
	private List<clsEvent> listItems;
	private Context context;
	private String mPhotoPath;
	private String mPhotoUrl;

	public EventADT(Context context, List<clsEvent> listItems) {
		this.context = context;
		this.listItems = listItems;
		// The local prefix sits under the app's file root directory; the remote one below it sits
		// under Configure.DOWNLOAD_URL.
		mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
		mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
	}

	public void setData(List<clsEvent> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Needs a non-null list.
		return listItems.size();
	}

	@Override
	public clsEvent getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		clsEvent item = listItems.get(position);
		EventItemView itemView;
		if (view != null) {
			itemView = (EventItemView) view;
			clsEvent data = itemView.getData();
			// IDs are compared with equals; a mismatch destroys the old row before the new one is
			// bound.
			if (!data.getID().equals(item.getID())) {
				itemView.destroyView();
				itemView = new EventItemView(context);
				itemView.setData(item);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new EventItemView(context);
			itemView.setData(item);
		}
		return itemView;
	}

}
