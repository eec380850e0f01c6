/*
 * Lists one blog post followed by its comments. Position 0 is a BlogDetailItemView for the post,
 * and each later position holds a BlogCommentItemView for the comment one index earlier in the
 * list. A recycled view is reused only when it is of the matching row type and shows the same post
 * or comment ID; otherwise a new view is created.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.BlogCommentItemView;
import com.fenrono.app.android.adt.itemview.BlogDetailItemView;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogComment;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class BlogDetailWithCommentADT extends BasicAdapter {
	private List<BlogComment> listItems;
	private Blog blog;
	private Context context;

	public BlogDetailWithCommentADT(Context context, Blog blog,
			List<BlogComment> listItems) {
		this.context = context;
		this.blog = blog;
		this.listItems = listItems;
	}

	public void setData(Blog blog, List<BlogComment> listItems) {
		this.blog = blog;
		this.listItems = listItems;
	}

	/**
	 * Empties only the comments; the post stays and still takes position 0.
	 */
	public void clear() {
		if (this.listItems != null) {
			this.listItems.clear();
		}
	}

	/**
	 * Parses the last comment's ID; any failure, including an empty list, gives 0.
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
		// One extra row for the post: 3 comments give 4 rows.
		return listItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return blog;
		} else {
			// The shift by one means position 2 returns listItems.get(1).
			return listItems.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == 0) {
			BlogDetailItemView itemView;
			Blog browseBlog = blog;
			// Both row types share one list, so the recycled view may be a comment row; its type
			// is checked before the cast.
			if (view != null && view instanceof BlogDetailItemView) {
				itemView = (BlogDetailItemView) view;
				Blog data = itemView.getData();
				if (!blog.getID().equals(data.getID())) {
					itemView.destroyView();
					itemView = new BlogDetailItemView(context, blog);
					itemView.setData(browseBlog);

					// True only when at least one comment exists. listItems.get(position), with
					// position 0, then reads the first comment, whose featured flag is passed to
					// the header view.
					if (getCount() > position + 1) {
						itemView.setFeatureComment(listItems.get(position)
								.isFeatured());
					}

				} else {
					itemView.reloadView();
				}
			} else {
				// Same setup as the replacement branch above, used when nothing reusable was
				// handed in.
				itemView = new BlogDetailItemView(context, blog);
				itemView.setData(browseBlog);
				if (getCount() > position + 1) {
					itemView.setFeatureComment(listItems.get(position)
							.isFeatured());
				}
			}
			return itemView;
		} else if (position > 0) {
			BlogCommentItemView itemView;
			// Comment rows read index position - 1 to skip the post row.
			BlogComment item = listItems.get(position - 1);
			if (view != null && view instanceof BlogCommentItemView) {
				itemView = (BlogCommentItemView) view;
				BlogComment data = itemView.getData();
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
		// Reached only for a negative position.
		return null;
	}

}
