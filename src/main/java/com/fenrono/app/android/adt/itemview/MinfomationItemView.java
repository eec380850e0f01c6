/*
 * Shows one online record as three columns: the first ten characters of its date, its year-from
 * value and its status. The constructor does not set mContext; createViews takes it from
 * getContext(). setData stores the record and calls reloadView.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsOnline;

public class MinfomationItemView extends LinearLayout{
	private Context mContext;
	
	private clsOnline mclsOnline;
	private TextView date, year, status;
	
	public MinfomationItemView(Context context) {
		super(context);
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_minfomation, this);
		
		// The layout ids only give positions; the first, second and third fields receive the date,
		// the year and the status.
		date = (TextView) findViewById(R.id.frist);
		year = (TextView) findViewById(R.id.second);
		status = (TextView) findViewById(R.id.third);
	}
	
	public void setData(clsOnline data){
		mclsOnline = data;
		reloadView();
	}
	
	public void reloadView(){	
		// Keeps "2016-03-15" from "2016-03-15 10:20:00"; a date shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		date.setText(mclsOnline.getApp_date().substring(0, 10));
		year.setText(mclsOnline.getApp__year_from());
		status.setText(mclsOnline.getApp_status());	
	}
	
	public clsOnline getData(){
		return mclsOnline;
	}
	
	public void destroyView(){
		
	}

}
