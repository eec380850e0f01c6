/*
 * Displays one member as a horizontal row of four text fields: ID, name, car and email. setData
 * stores the record and calls reloadView, which fills the fields; getData returns the stored
 * record, and destroyView has nothing to release.
 */
package com.fenrono.app.android.adt.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsInsertMember;

import java.util.Objects;

public class InsertMemberView extends LinearLayout {
	private Context mContext;

	private clsInsertMember mclsInsertMember;
	private TextView list_emenberId;
	private TextView list_emenberName;
	private TextView list_emenberCar;
	private TextView list_emenberEamil;

	public InsertMemberView(Context context) {
		super(context);
		mContext = context;
		createViews();
	}

	/**
	 * Public, unlike the other rows; calling it again inflates a second copy of the layout into
	 * this view and rebinds the fields to the first matches found.
	 */
	public void createViews() {
		mContext = getContext();
		this.setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.item_insertmemberlist, this);

		list_emenberId = (TextView) findViewById(R.id.list_emenberId);
		list_emenberName = (TextView) findViewById(R.id.list_emenberName);
		list_emenberCar = (TextView) findViewById(R.id.list_emenberCar);
		list_emenberEamil = (TextView) findViewById(R.id.list_emenberEamil);
	}

	public void setData(clsInsertMember data) {
		mclsInsertMember = data;
		reloadView();
	}

	public void reloadView() {
		// An empty ID is replaced by the non_member_price string with every colon removed, so a
		// text like "Non-member:" shows as "Non-member". Objects.equals is null-safe, so a null ID
		// is not treated as empty and is passed to setText as it is.
		list_emenberId
				.setText(Objects.equals(mclsInsertMember.getEmenberId(), "") ? this
						.getResources()
						.getString(R.string.non_member_price)
						.replace(":", "")
						: mclsInsertMember.getEmenberId());
		list_emenberName.setText(mclsInsertMember.getEmenbersName());
		list_emenberCar.setText(mclsInsertMember.getEmenberCar());
		list_emenberEamil.setText(mclsInsertMember.getEmenberEamil());

	}

	public clsInsertMember getData() {
		return mclsInsertMember;
	}

	public void destroyView() {

	}

}
