/*
 * Feeds a fixed list of clsAnnexlist items into AnnexlistView rows, keying row reuse on the post
 * title. A recycled row with a matching title is reloaded; any other is destroyed and replaced by
 * a new view. The list is set only by the constructor.
 */
package com.fenrono.app.android.adt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrono.app.android.adt.itemview.AnnexlistView;
import com.fenrono.app.android.dbclass.clsAnnexlist;

import java.util.List;

import sanvio.libs.adapter.BasicAdapter;

public class AnnexlistADT extends BasicAdapter {
	private List<clsAnnexlist> listitem;
	private Context mContext;

	/**
	 * Takes the list first and the context second, the reverse order of the other adapters in this
	 * package.
	 */
	public AnnexlistADT(List<clsAnnexlist> mclsAnnexlisListItem, Context context) {
		this.listitem = mclsAnnexlisListItem;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than throwing.
		if (listitem != null) {
			return listitem.size();
		}
		return 0;
	}

	@Override
	public clsAnnexlist getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		clsAnnexlist annexlist = listitem.get(position);
		AnnexlistView annexlistView;
		if (view != null) {
			annexlistView = (AnnexlistView) view;
			clsAnnexlist annexlistData = annexlistView.getData();
			// When the titles differ, the recycled row is destroyed first, and then a new view is
			// bound to this position's item.
			if (annexlistData.getPost_title() != annexlist.getPost_title()) {
				annexlistView.destroyView();
				annexlistView = new AnnexlistView(this.mContext);
				annexlistView.setData(annexlist);
			} else {
				annexlistView.reloadView();
			}
		} else {
			annexlistView = new AnnexlistView(this.mContext);
			annexlistView.setData(annexlist);
		}
		return annexlistView;
	}

}
