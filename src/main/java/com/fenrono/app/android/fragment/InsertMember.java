/*
 * Collects a member id, name, car plate and email for online registration and hands them back to
 * the fragment that opened it. Arguments can pre-fill the fields from a clsInsertMember under "cm"
 * and carry the "wpcf_activity_member_only" flag. Save, in the title bar, validates the fields,
 * delivers the values to the target fragment's onActivityResult with RESULT_OK, pops the back
 * stack and hides the keyboard. Touching the form area also hides the keyboard.
 */
package com.fenrono.app.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrono.app.android.BaseActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsInsertMember;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;

public class InsertMember extends AWCFragment {
	public static final String TAG = "InsertMember";
	/** 會員ＩＤ */
	private EditText emenberId;
	/** 會員姓名 */
	private EditText emenbersName;
	/** 會員車牌 */
	private EditText emenberCar;
	/** 會員email */
	private EditText emenberEamil;
	private LinearLayout or_layout;
	/** 會員資料 */
	private clsInsertMember cm;
	/** userID */
	private String mid = "-1";
	/** wpcf_activity_member_only */
	private String wpcf_activity_member_only;
	/* 儲存會員資料 */
	private View.OnClickListener saveMenberOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag must be a numeric string. When it equals 1, an empty member id stops the
			// save with a message.
			if (Integer.parseInt(wpcf_activity_member_only) == 1
					&& emenberId.getText().toString().equals("") ) {
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.Pfotmn, R.string.ok, -1, null, null);
				return;
			}
			// Only the first empty field is reported, in the order name, car, email. The check
			// below repeats the same three conditions, so a message and a send never both happen.
			if (emenbersName.getText().toString().equals("")) {
				MessageUtils.showMessageDialog(mContext,
						-1, R.string.Pfotmname, R.string.ok, -1, null, null);
			} else if (emenberCar.getText().toString().equals("")) {
				MessageUtils.showMessageDialog(mContext,
						-1, R.string.Pfotmncar, R.string.ok, -1, null, null);
			} else if (emenberEamil.getText().toString().equals("")) {
				MessageUtils.showMessageDialog(mContext,
						-1, R.string.Pfotmnemail, R.string.ok, -1, null, null);
			}
			if (!emenbersName.getText().toString().equals("")
					&& !emenberCar.getText().toString().equals("")
					&& !emenberEamil.getText().toString().equals("")) {
				Intent intent = new Intent(getActivity(),
						OnlineRegistration.class);
				intent.putExtra("emenberId", emenberId.getText().toString());
				intent.putExtra("emenbersName", emenbersName.getText()
						.toString());
				intent.putExtra("emenberCar", emenberCar.getText().toString());
				intent.putExtra("emenberEamil", emenberEamil.getText()
						.toString());
				// mid comes from the passed-in member data when present, otherwise from the "-1"
				// default.
				if (cm != null) {
					intent.putExtra("mid", cm.getMid());
				} else {
					intent.putExtra("mid", mid);
				}

				// The result is delivered by calling the target directly, so the opener must have
				// set a target fragment and request code.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, intent);
				fm.popBackStack();
				
				SystemMethod.hideSoftInput(mContext);

			}
		}
	};
	
	private View.OnTouchListener jpTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			InputMethodManager imm = (InputMethodManager) mBaseActivity
					.getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
			// The touch counts as consumed only when the keyboard was actually hidden.
			return imm.hideSoftInputFromWindow(
					mBaseView.getWindowToken(), 0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(
				R.layout.frament_insertmember, container, false);
		// Fields are looked up and filled only when arguments exist. Without arguments the flag
		// stays null.
		Bundle bun = getArguments();
		if (bun != null) {
			cm = bun.getParcelable("cm");
			findView();
			menberUpdate(cm);
			wpcf_activity_member_only = bun.getString("wpcf_activity_member_only");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);

	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView
				.findViewById(R.id.titleBarView1);
		emenberId = (EditText) mBaseView.findViewById(R.id.emenberId);
		emenbersName = (EditText) mBaseView.findViewById(R.id.emenberName);
		emenberCar = (EditText) mBaseView.findViewById(R.id.emenberCar);
		emenberEamil = (EditText) mBaseView.findViewById(R.id.emenberEamil);
		or_layout = (LinearLayout) mBaseView.findViewById(R.id.or_layout);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_onlineRegistration);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setuptextBarRight(0, getString(R.string.save),
				saveMenberOnclick);
		or_layout.setOnTouchListener(jpTouch);

	}

	/**
	 * Returns without change when cm is null. Otherwise the edit fields must already be bound by
	 * findView.
	 */
	public void menberUpdate(clsInsertMember cm) {
		if (cm == null) {
			return;
		}
		emenberId.setText(cm.getEmenberId());
		emenbersName.setText(cm.getEmenbersName());
		emenberCar.setText(cm.getEmenberCar());
		emenberEamil.setText(cm.getEmenberEamil());
	}

}
