/*
 * Feeds a list of activity highlights to a list view, one ActivityHighlightItemView per row.
 * getView reuses a recycled row only when it still shows the same highlight ID. Otherwise it
 * builds and binds a fresh row.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.ActivityHighlightItemView;
import com.fenrono.app.android.dbclass.clsActivityHighlight;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class ActivityHighlightADT extends BasicAdapter
{
	private Context context;// 声明上下文
	private List<clsActivityHighlight> listItems;// 声明数据列表

	public ActivityHighlightADT(Context context, List<clsActivityHighlight> listItems)
	{
		this.context = context;
		this.listItems = listItems;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as the
	 * fragment does, for the rows to redraw.
	 */
	public void setData(List<clsActivityHighlight> listItems)
	{
		this.listItems = listItems;
	}

	@Override
	public int getCount()// 获取item个数
	{
		return listItems.size();
	}

	@Override
	public clsActivityHighlight getItem(int position)// 获取指定位置的item
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		clsActivityHighlight lsbean = listItems.get(position);
		ActivityHighlightItemView itemView;

		if (convertView != null)
		{
			itemView = (ActivityHighlightItemView) convertView;

			// A recycled row bound to a different ID is discarded and replaced rather than rebound
			// in place.
			if (!itemView.getData().getID().equals(lsbean.getID()))
			{
				itemView.destroyView();
				itemView = new ActivityHighlightItemView(context);
				itemView.setData(lsbean, imageCache);
			}
			else
			{
				// Same ID, so the row redraws from the highlight object it already holds instead
				// of taking lsbean.
				itemView.reloadView();
			}
		}
		else
		{
			itemView = new ActivityHighlightItemView(context);
			itemView.setData(lsbean, imageCache);
		}

		return itemView;
	}
}
