/*
 * The button's listener checks the login id, then the password, showing a message and stopping at
 * the first one that is empty, and only then asks for confirmation. confirmListener reads both
 * fields again when the member agrees, shows the shared progress dialog mDialog and sends the
 * request through CommonDM.memberCancellation. Each callback dismisses that dialog, and only the
 * success callback clears the stored login and returns to MainActivity.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;

import sanvio.libs.util.DialogUtils;

/**
 * Cancels the membership account: the member confirms with login id and password, the server
 * closes the account, and the app logs out and goes back to the home screen.
 */
public class CancelAccountActivity extends FragmentActivity {

	private EditText editLoginId;
	private EditText editPassword;
	private ProgressDialog mDialog;

	public static void startActivity(Activity activity) {
		activity.startActivity(new Intent(activity, CancelAccountActivity.class));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by LanguageSetting is installed here because attachBaseContext runs
		// before onCreate, so the layout and strings inflated later come from that context.
		super.attachBaseContext(LanguageSetting.attachBaseContext(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_account);

		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBarView1);
		titleBarView.setTitle(R.string.cancel_account_title);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarView.setupImgBarRight(View.GONE, null);

		editLoginId = (EditText) findViewById(R.id.editLoginId);
		editPassword = (EditText) findViewById(R.id.editPassword);
		// Only the login id is filled in from UserKeeper; the password field starts empty, so the
		// member must always type it.
		editLoginId.setText(UserKeeper.getLoginID(this));

		// Created once per screen and reused by confirmListener, which can only run after onCreate
		// has assigned it.
		mDialog = DialogUtils.CreateProgressDialog(this, R.string.loading);

		Button btnCancelAccount = (Button) findViewById(R.id.btnCancelAccount);
		btnCancelAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemMethod.hideSoftInput(CancelAccountActivity.this);
				if (TextUtils.isEmpty(editLoginId.getText().toString())) {
					MessageUtils.showMessageDialog(CancelAccountActivity.this, -1, R.string.login_msg0001, R.string.ok, -1, null, null);
					return;
				}
				if (TextUtils.isEmpty(editPassword.getText().toString())) {
					MessageUtils.showMessageDialog(CancelAccountActivity.this, -1, R.string.login_msg0002, R.string.ok, -1, null, null);
					return;
				}
				// The positive button runs confirmListener; the keep button has no listener, so
				// choosing it sends nothing.
				MessageUtils.showMessageDialog(CancelAccountActivity.this, -1, R.string.cancel_account_confirm,
						R.string.ok, R.string.cancel_account_keep, confirmListener, null);
			}
		});
	}

	/**
	 * Built when the activity object is constructed, but it reads the EditText fields only when
	 * tapped, and by then onCreate has assigned them.
	 */
	private final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mDialog.show();
			CommonDM.memberCancellation(CancelAccountActivity.this,
					editLoginId.getText().toString(), editPassword.getText().toString(),
					new ApiService.ApiResult<String>() {
						@Override
						public void onSuccess(String s) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// The stored login is cleared as soon as the server agrees, before the
							// member taps OK, so it is gone even if that dialog is never answered.
							UserKeeper.clearUserLogout(CancelAccountActivity.this);
							MessageUtils.showMessageDialog(CancelAccountActivity.this, -1, R.string.cancel_account_done,
									R.string.ok, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// A new MainActivity builds its side menu logged out and opens Home.
											Intent intent = new Intent(CancelAccountActivity.this, MainActivity.class);
											// With CLEAR_TOP, a MainActivity already in the task
											// has the screens above it finished; finish() also
											// closes this screen when no MainActivity was there.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}, null);
						}

						@Override
						public void onFail(String message) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// The server's message is shown with no title, and both fields keep
							// their text, so the member can correct them and confirm again.
							MessageUtils.showMessageDialog(CancelAccountActivity.this, "", message, R.string.ok, -1, null, null);
						}
					});
		}
	};
}
