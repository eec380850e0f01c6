/*
 * Shows BlogComment entries as BlogCommentItemView rows and reports the numeric ID of the last
 * comment in the list. A recycled row is reloaded when its comment ID matches this position's;
 * otherwise it is destroyed and replaced.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.BlogCommentItemView;
import com.fenrono.app.android.blogclass.BlogComment;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class BlogCommentADT extends BasicAdapter {
	private List<BlogComment> listItems;
	private Context context;

	public BlogCommentADT(Context context, List<BlogComment> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	public void setData(List<BlogComment> listItems) {
		this.listItems = listItems;
	}

	/**
	 * Clears the held list object in place, so any caller holding the same list sees it emptied
	 * too.
	 */
	public void clearData() {
		this.listItems.clear();
	}

	/**
	 * Parses the final element's Comment_ID, so IDs "12" then "15" give 15. An empty list
	 * (get(-1)), a null list, a null ID or a non-numeric ID each throw inside the try and yield 0.
	 */
	public int getLastCommentID() {
		try {
			return Integer.parseInt(listItems.get(listItems.size() - 1)
					.getComment_ID());
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public BlogComment getItem(int position) {
		// An empty list returns null instead of throwing; a non-empty list still throws for an
		// out-of-range position.
		if (this.listItems.size() > 0) {
			return listItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BlogComment item = listItems.get(position);
		BlogCommentItemView itemView;
		if (view != null) {
			itemView = (BlogCommentItemView) view;
			BlogComment data = itemView.getData();
			// Comment IDs are compared with equals, so a value match, not the same object, decides
			// reuse.
			if (!data.getComment_ID().equals(item.getComment_ID())) {
				itemView.destroyView();
				itemView = new BlogCommentItemView(context);
				itemView.setData(item);
			} else {
				itemView.reloadView();
			}
		} else {
			itemView = new BlogCommentItemView(context);
			itemView.setData(item);
		}
		return itemView;
	}

}
