/*
 * A row view that inflates the favorableitem layout into itself and shows one News1 item's title
 * and image, which setData stores before redrawing.
 */
package com.fenrono.app.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.News1;

public class FavorableView extends LinearLayout {

	public ImageView imglogo;
	public TextView txtlogo;
	private News1 listItems;
	private Context mContext;

	public FavorableView(Context context) {
		super(context);
		this.mContext = context;
		createViews();
	}

	private void createViews() {
		mContext = getContext();

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Passing this as the root attaches the layout's children here, so the findViewById calls
		// below find them. The returned view is this view itself, which setTag then stores.
		View view = inflater.inflate(R.layout.favorableitem, this);

		txtlogo = (TextView) findViewById(R.id.txtlogo);
		imglogo = (ImageView) findViewById(R.id.imglogo);

		setTag(view);
	}

	public void setData(News1 items) {
		listItems = items;
		reloadView();
	}

	public void reloadView() {
		// Needs setData to have run first. Otherwise listItems is null and this throws.
		txtlogo.setText(listItems.title);
		// imgid is applied as the background resource, not the image source.
		imglogo.setBackgroundResource(listItems.imgid);

	}

	public News1 getData() {
		return (listItems);
	}

	public void destroyView() {

	}

}
