/*
 * Collects English and Chinese names, an email and a phone number for a non-member application and
 * submits them with NonMemberAPIHelper. The submit button, wired in findView, first runs
 * isValidData and then starts NonMemberRegister. NonMemberRegister shows a progress dialog, calls
 * the API off the UI thread and turns any exception into a message string. A null string means
 * success: a toast is shown and the screen closes through a back press. Otherwise the message
 * appears in a dialog and the form stays open.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenrono.app.android.R;
import com.fenrono.app.android.shophelper.NonMemberAPIHelper;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.view.TitleBarView;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.ToastUtils;

public class NonMemberRegisterFragment extends AWCFragment {

	private EditText textNameEN, textNameZH, textEmail,textTel;
	private TitleBarView titleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_non_member_register, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
		titleBarView.setTitle(R.string.str_apply);
		textNameEN = (EditText) mBaseView.findViewById(R.id.textNameEN);
		textNameZH = (EditText) mBaseView.findViewById(R.id.textNameZH);
		textEmail = (EditText) mBaseView.findViewById(R.id.textEmail);
		textTel = (EditText) mBaseView.findViewById(R.id.textTel);
		Button imgSend = (Button) mBaseView.findViewById(R.id.imgSend);
		imgSend.setOnClickListener(submitListener);
	}

	@Override
	protected void setupView() {
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			if ( !isValidData() ) return;
			new NonMemberRegister().execute();
		}
	};
	
	private boolean isValidData() {
		// Checks only that each of the four fields is non-empty; spaces count as content, and the
		// email and phone formats are not checked.
		if (TextUtils.isEmpty(textNameEN.getText())
				|| TextUtils.isEmpty(textNameZH.getText())
				|| TextUtils.isEmpty(textEmail.getText())
				|| TextUtils.isEmpty(textTel.getText())) {
			ToastUtils.showToast(getActivity(), R.string.error_required_field);
			return false;
		}
		return true;
	}
	
	class NonMemberRegister extends AsyncTask<Void, Void, String> {
		/**
		 * Each run creates its own dialog, so a task dismisses only the dialog it showed.
		 */
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			NonMemberAPIHelper api = new NonMemberAPIHelper();
			try {
				api.registerNonMember(textNameEN.getText().toString(), textNameZH.getText().toString(), textEmail.getText().toString(), textTel.getText().toString());
				// A null result means success, and any exception's message (or its description
				// when it has none) becomes the result shown to the user.
				return null;
			} catch(Exception e) {
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any exception from dismissing the dialog is ignored, so the result is still handled.
			try {
				dialog.dismiss();
			} catch(Exception e) {}
			// The dialog title is the app name and the body is the exception text returned by
			// doInBackground.
			if ( result != null ) MessageUtils.showMessageDialog(getActivity(), getString(R.string.app_name), result, R.string.ok, -1, null, null);
			else {
				ToastUtils.showToast(getActivity(), R.string.msg_non_member_register);
				// Closes the form through the activity's back handling.
				getActivity().onBackPressed();
			}
		}
	}
}
