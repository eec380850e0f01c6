/*
 * Maps a list of Blog posts onto BlogItemView rows. A recycled row is reused when it holds a post
 * with the same ID; otherwise a new row is built.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.BlogItemView;
import com.fenrono.app.android.blogclass.Blog;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class BlogADT extends BasicAdapter {
	private List<Blog> listItems;
	private Context context;

	public BlogADT(Context context, List<Blog> listItems) {
		this.context = context;
		this.listItems = listItems;
	}
	
	/**
	 * Replaces the list reference only.
	 */
	public void setData(List<Blog> listItems){
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Needs a non-null list, since size() is called unguarded.
		return listItems.size();
	}

	@Override
	public Blog getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Blog item = listItems.get(position);
		BlogItemView itemView;
		if (view != null) {
			itemView = (BlogItemView) view;
			Blog data = itemView.getData();
			// On a matching ID the same row is rebound with setData of the current item instead of
			// reloadView, unlike the other adapters here.
			if (!data.getID().equals(item.getID())) {
				itemView.destroyView();
				itemView = new BlogItemView(context);
				itemView.setData(item);
			} else {
				itemView.setData(item);
			}
		} else {
			itemView = new BlogItemView(context);
			itemView.setData(item);
		}
		return itemView;
	}

}
