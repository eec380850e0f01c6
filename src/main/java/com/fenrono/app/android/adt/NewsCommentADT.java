/*
 * Binds clsComment items to NewsCommentItemView rows. A recycled row is reused when its comment ID
 * matches; otherwise it is destroyed and replaced. The constructor also builds local and remote
 * prefixes ending in "AndyVideo/".
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.NewsCommentItemView;
import com.fenrono.app.android.dbclass.clsComment;
import com.fenrono.app.android.unit.Configure;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;
import sanvio.libs.util.FileUtils;

public class NewsCommentADT extends BasicAdapter {
	private List<clsComment> listItems;
	private Context context;
	private String mPhotoPath;
	private String mPhotoUrl;

	public NewsCommentADT(Context context, List<clsComment> listItems) {
		this.context = context;
		this.listItems = listItems;
		// The local prefix sits under the app's file root directory; the remote one below it sits
		// under Configure.DOWNLOAD_URL.
		mPhotoPath = FileUtils.getFileRootDir(context) + "AndyVideo/";
		mPhotoUrl = Configure.DOWNLOAD_URL + "AndyVideo/";
	}

	public void setData(List<clsComment> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Needs a non-null list.
		return listItems.size();
	}

	@Override
	public clsComment getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		clsComment item = listItems.get(position);
		NewsCommentItemView itemView;
		if (view != null) {
			itemView = (NewsCommentItemView) view;
			clsComment data = itemView.getData();
			// IDs are compared with !=, unlike the equals check in the other news and event
			// adapters; a mismatch destroys the old row first.
			if (data.getID() != item.getID()) {
				itemView.destroyView();
				itemView = new NewsCommentItemView(context);
				itemView.setData(item);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new NewsCommentItemView(context);
			itemView.setData(item);
		}
		return itemView;
	}

}
