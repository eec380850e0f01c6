/*
 * Renders one points-history entry as three text fields: the date, the signed change and the
 * running total, with " pts" after both numbers. setData stores the entry and calls reloadView;
 * getData returns it.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsPointHistory;

public class JiFenItemView extends LinearLayout{
	private Context mContext;
	
	private clsPointHistory mclspoint;
	private TextView date, changed, total;
	
	public JiFenItemView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}
	
	private void createViews(){
		mContext = getContext();
		LayoutInflater inflater = LayoutInflater.from( mContext );
		inflater.inflate(R.layout.item_jifen, this);
		
		date = (TextView) findViewById(R.id.jifen_date);
		changed = (TextView) findViewById(R.id.jifen_changed);
		total = (TextView) findViewById(R.id.jifen_total);
	}
	
	public void setData(clsPointHistory data){
		mclspoint = data;
		reloadView();
	}
	
	public void reloadView(){
		date.setText(mclspoint.getUntil_date());
		total.setText(mclspoint.getPoints_total()+" pts");		
		// Only the action "deduct" gets a minus sign; every other action gets a plus, so deducting
		// 50 shows "-50 pts". getAction() must not be null, since equals is called on it.
		if(mclspoint.getAction().equals("deduct")){
			changed.setText("-"+mclspoint.getPoints_changed()+" pts");
		}else{
			changed.setText("+"+mclspoint.getPoints_changed()+" pts");
		}
	
	}
	
	public clsPointHistory getData(){
		return mclspoint;
	}
	
	public void destroyView(){
		
	}

}
