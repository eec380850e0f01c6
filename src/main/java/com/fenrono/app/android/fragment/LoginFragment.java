/*
 * Login screen: the login button checks that both fields are filled, shows the shared progress
 * dialog and runs AsyncLogin, which calls UserWSHelper.memberLogin off the main thread.
 * AsyncLogin's onPostExecute closes the dialog and branches on the returned status. A normal user
 * is saved through UserKeeper, the push token is sent, and the content area is replaced with
 * HomeFragment. An expired user is kept in clsuser so that RenewalLinener can open a renewal path.
 * For region "cn" that path first loads form data in GetAppFormTask; other regions go straight to
 * RenewalFragment.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.unit.webservice.RegisterAPIHelper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import sanvio.libs.util.DialogUtils;

public class LoginFragment extends AWCFragment {
	
	private ProgressDialog mDialog;
	
	private Button btnRegister;
	private Button btnLogin;
	private EditText editUserName;
	private EditText editPwd;
	private TextView forgetpassword;
	
	private AlertDialog alert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView reads the inflated layout from the inherited mBaseView, so it is assigned here;
		// the returned view is whatever super.onCreateView gives.
		mBaseView = inflater.inflate(R.layout.fragment_login, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(0, this);
	}
	
	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView);
		btnRegister = (Button) mBaseView.findViewById(R.id.btnRegister);
		btnLogin = (Button) mBaseView.findViewById(R.id.btnLogin);
		editUserName = (EditText) mBaseView.findViewById(R.id.editUserName);
		editPwd = (EditText) mBaseView.findViewById(R.id.editPwd);
		forgetpassword = (TextView) mBaseView.findViewById(R.id.forgetpassword);
	}
	
	@Override
	protected void setupView() {

		// AsyncLogin and GetAppFormTask both show and dismiss this one dialog, so setupView must
		// run before any login or renewal task starts.
		mDialog =DialogUtils.CreateProgressDialog(mContext, R.string.login_msg0003);

		titleBarView.setTitle(R.string.str_login);
		titleBarView.setupImgBarLeft(0, menuClickListener);
		titleBarView.setupImgBarRight(0, homeClickListener);
		
		btnRegister.setOnClickListener(btnRegisterListener);
		btnLogin.setOnClickListener(btnLoginListener);
		forgetpassword.setOnClickListener(btnForgetpasswordListener);
		// 隐藏注册按钮
		btnRegister.setVisibility(View.GONE);
	}
	
	private clsUser clsuser;

	/**
	 * Adds RegisterFragment on top and hides this fragment rather than replacing it; the
	 * back-stack entry lets Back bring the login form back.
	 */
	View.OnClickListener btnRegisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 跳转到注册页面
			ft = getFragmentManager().beginTransaction();
			SystemMethod.setFragmentAnim(ft);
			RegisterFragment registerFragment = new RegisterFragment();
			ft.add(R.id.lyFragment, registerFragment);
			ft.hide(LoginFragment.this);
			ft.addToBackStack("");
			ft.commit();

		}
	};
	
	View.OnClickListener btnForgetpasswordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The suffix is appended directly, so FORUM_LOGIN_URL must already end with a path
			// separator for the address to be well formed.
			String url=Configure.FORUM_LOGIN_URL+"login.php?do=lostpw";
			SystemMethod.openWebsite(getActivity(), url);
			
		}
	};

	View.OnClickListener btnLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SystemMethod.hideSoftInput(mContext);

			String username = editUserName.getText().toString();
			// TextUtils.isEmpty only rejects null or zero-length text, so a username made of
			// spaces passes this check and goes to the server.
			if (TextUtils.isEmpty(username)) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.login_msg0001, R.string.ok, -1, null, null);
				return;
			}

			String password = editPwd.getText().toString();
			if (TextUtils.isEmpty(password)) {
				MessageUtils.showMessageDialog(mContext, -1, R.string.login_msg0002, R.string.ok, -1, null, null);
				return;
			}

			// The dialog shown here is closed in AsyncLogin.onPostExecute, whatever the outcome.
			mDialog.show();
			new AsyncLogin().execute(username, password);

		}
	};

	/**
	 * Takes the username as params[0] and the password as params[1]. Any exception becomes a null
	 * result, which onPostExecute reports as Login_error, the same as a null returned by
	 * memberLogin.
	 */
	private class AsyncLogin extends AsyncTask<String, Void, clsUser> {

		/**
		 * Set in doInBackground and read in onPostExecute, so the password can be stored next to
		 * the returned user.
		 */
		String pwd;

		@Override
		protected clsUser doInBackground(String... params) {
			try {
				pwd = params[1];
				UserWSHelper UserWSHelper = new UserWSHelper(mContext);
				return UserWSHelper.memberLogin(params[0], params[1]);
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(clsUser result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// A status that matches none of the branches below closes the progress dialog and
			// shows nothing.
			if (result != null) {

				// 服务器返回的结果
				if (result.getStatus() == clsUser.Status_Normal_User) {
					
					// Must come before RegisterTokenTask is started, because that task reads the
					// UID back through UserKeeper.getUID. The task runs on THREAD_POOL_EXECUTOR,
					// so it does not wait behind other AsyncTasks on the default serial executor.
					UserKeeper.saveUserInfo(mContext, result, pwd);

					//寄送PushToken
					new RegisterTokenTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
				
					// Navigation waits for the OK tap. commitAllowingStateLoss keeps the replace
					// from throwing if the activity state has already been saved.
					MessageUtils.showMessageDialog(mContext, -1, R.string.login_msg0004, R.string.ok, -1, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								mLeftMenuView.setLoginStatus();
								HomeFragment currentFragment = new HomeFragment();
							 	ft = fm.beginTransaction();
								ft.replace(R.id.lyFragment, currentFragment).commitAllowingStateLoss();
							}
						},
					
						null);
					

				} else if (result.getStatus() == clsUser.Status_Blocked_User) {
					// 账号被锁定

					MessageUtils.showMessageDialog(mContext, -1, R.string.login_msg0005, R.string.ok, -1, null, null);

				} else if (result.getStatus() == clsUser.Status_Invalid_User) {
					// 账号无效

					MessageUtils.showMessageDialog(mContext, -1, R.string.login_msg0007, R.string.ok, -1, null, null);

				} else if (result.getStatus() == clsUser.Status_Expired_User) {
					
					// 账号过期，询问是否要续会

					clsuser=result;

					// The message is filled with the member name and then the member ID.
					// RenewalLinener is passed as the listener next to the resumed label, and it
					// reads the clsuser set just above.
					MessageUtils.showMessageDialog(mContext, "", String.format(getString(R.string.login_msg0006), 
							result.getMemberName(), result.getMemberID()), 
							R.string.ok, R.string.resumed, null, RenewalLinener);

				}else if(result.getStatus()== clsUser.Status_Continoues_Renewal_User){
					// 连续续会的用户，提示今年和去年的年份
					clsuser=result;

					// The format receives thisYear first and lastYear second. clsuser is stored,
					// but this dialog attaches no listener.
					MessageUtils.showMessageDialog(mContext, "",
							String.format(getString(R.string.login_msg0008),result.thisYear,result.lastYear),
							R.string.ok, -1, null, null);
				}

			} else {
				MessageUtils.showMessageDialog(mContext, -1, R.string.Login_error, R.string.ok, -1, null, null);
			}

		}
	}

	/**
	 * Depends on clsuser having been set by the expired-user branch. Because "cn".equals is used,
	 * a null region does not throw; it goes to the RenewalFragment branch.
	 */
	DialogInterface.OnClickListener RenewalLinener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if("cn".equals(clsuser.getClsUserInfo().getApplicationRegion())){
				//直接去获取表单数据
				new GetAppFormTask().execute();
			}else{
				RenewalFragment meun = new RenewalFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("clsUser", clsuser);
				bundle.putString("region", clsuser.getClsUserInfo().getApplicationRegion());
				meun.setArguments(bundle);
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				ft.replace(R.id.lyFragment, meun);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	};

	/**
	 * Fetches renewal form data with the fixed arguments "sc" and "cn". onPostExecute decides by
	 * whether oclsapp was filled, not by the returned exception message.
	 */
	class GetAppFormTask extends AsyncTask<Void, Void, String> {

		private clsAppData oclsapp;

		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {

				UserWSHelper oUserWSHelper = new UserWSHelper(mContext);
				oclsapp = oUserWSHelper.GetAppData("sc", "cn");

			} catch (Exception ex) {
				return ex.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// On success RenewalOVFragment receives the form data, the expired user, the region
			// and isEnglish=false, and Back returns here.
			if (oclsapp != null) {
				//present RenewalOVFragment
				RenewalOVFragment form = new RenewalOVFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("clsAppData", oclsapp);
				bundle.putParcelable("clsUser", clsuser);
				bundle.putString("region", clsuser.getClsUserInfo().getApplicationRegion());
				bundle.putBoolean("isEnglish", false);
				form.setArguments(bundle);
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				ft.replace(R.id.lyFragment, form);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();

			} else {
				// On failure the user stays on the login screen after dismissing Renewal_error,
				// since the listener does nothing.
				MessageUtils.showMessageDialog(mContext, -1, R.string.Renewal_error, R.string.ok, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}, null);
			}
		}
	}

	/**
	 * Sends the stored UID and the JPush registration ID to RegisterAPIHelper.registerPushToken.
	 * Any exception, including one from getActivity() returning null after detach, is printed, and
	 * the result is null either way.
	 */
	class RegisterTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {

				RegisterAPIHelper myWS = new RegisterAPIHelper();
				myWS.registerPushToken(getActivity().getApplicationContext(),
						UserKeeper.getUID(getActivity().getApplicationContext()),
						JPushInterface.getRegistrationID(getActivity()));
				
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return null;
		}

	}


}
