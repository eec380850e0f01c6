/*
 * Shows one News1 item as a row: it inflates annunciateitem into itself, and setData or reloadView
 * copies the item's title and date into two text views.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.News1;

public class AnnunciateView extends LinearLayout {
	private Context mContext;
	public TextView txtanntitle, txtanntime;
	private News1 listItems;

	public AnnunciateView(Context context) {
		super(context);
		this.mContext = context;
		createViews();
	}

	private void createViews() {
		mContext = getContext();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.annunciateitem, this);
		txtanntitle = (TextView)findViewById(R.id.txtanntitle);
		txtanntime = (TextView)findViewById(R.id.txtanntime);
		// With a non-null root, inflate returns the root, so the tag is this view itself.
		setTag(view);
	}

	public void setData(News1 items) {
		this.listItems = items;
		reloadView();
	}

	public void reloadView() {
			// Needs setData to have run first, because listItems is read here without a null
			// check.
			txtanntitle.setText(listItems.title);
			txtanntime.setText(listItems.date);
	}

	public void destroyView() {
	}

	public News1 getData() {
		return listItems;
	}
}
