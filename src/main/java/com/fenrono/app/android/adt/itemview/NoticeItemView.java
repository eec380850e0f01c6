/*
 * Shows one notice as a list row with its title and display date. setData stores the notice and
 * calls reloadView, which copies the two fields into the text views; getData returns the notice
 * and destroyView has nothing to release.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsNotice;

public class NoticeItemView extends LinearLayout {
	private Context mContext;
	
	private clsNotice mclsNotice;
	private TextView txtTitle;
	private TextView txtDisplayDate;
	
	public NoticeItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_notice, this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDisplayDate = (TextView) findViewById(R.id.txtDisplayDate);
	}
	
	public void setData(clsNotice data){
		mclsNotice = data;
		reloadView();
	}
	
	/**
	 * Reads the stored notice, so it must not run before setData.
	 */
	public void reloadView(){
		txtTitle.setText( mclsNotice.getPost_title()  );
		txtDisplayDate.setText( mclsNotice.getDisplay_date() );
	}
	
	public clsNotice getData(){
		return mclsNotice;
	}
	
	public void destroyView(){
		
	}

}
