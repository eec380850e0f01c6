/*
 * Lets the signed-in member edit a profile and send it to the server. setupView fills the form
 * from the user stored by UserKeeper. The confirm listener checks the network and the email,
 * copies the trimmed inputs into the four shared string fields and starts AsynConfirm. AsynConfirm
 * sends those same fields through UserWSHelper.UpdateProfile. On a result of 1 the stored user
 * gets the new name, email and mobile and the fragment pops itself off the back stack; any other
 * result shows an error dialog.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class MydataEditFragment extends AWCFragment{



	private EditText nameedit; // 姓名
	private TextView emailedit; // 郵件地址
	private EditText teledit; // 電話
	private EditText Matteredit; // 其他訊息
	private ImageView mycofirm; // 確認按鈕

	/**
	 * User whose member ID goes with the update and whose info is rewritten and saved on success.
	 */
	private clsUser mclsUser;
	private ProgressDialog mDialog;

	/**
	 * ConfirmListener writes these just before AsynConfirm starts, and AsynConfirm reads them both
	 * in the background call and afterwards, so they must be set before execute().
	 */
	private String name = "";
	private String email = "";
	private String mobile = "";
	private String others = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_mydata_edit1, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mclsUser=(clsUser) bundle.get("clsuser");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findView() {
		nameedit = (EditText) mBaseView.findViewById(R.id.nameedit);
		emailedit = (TextView) mBaseView.findViewById(R.id.emailedit);
		// TYPE_NULL asks for no keyboard input on the email field, which setupView fills.
		emailedit.setInputType(InputType.TYPE_NULL);
		teledit = (EditText) mBaseView.findViewById(R.id.teledit);
		Matteredit = (EditText) mBaseView.findViewById(R.id.Matteredit);
		mycofirm = (ImageView) mBaseView.findViewById(R.id.mycofirm);
		titleBarView=(TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void setupView() {
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back, backClickListener);
		titleBarView.setTitle(R.string.str_mydata_edit);
		titleBarView.setupImgBarRight(View.GONE, null);
		// Replaces any user taken from the "clsuser" argument with the one stored by UserKeeper;
		// the lines below need it and its info object to be non-null.
		mclsUser = UserKeeper.getClsUser(mContext);
		// Created once here and reused by every AsynConfirm run.
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.data_msg0001);
		
		nameedit.setText(mclsUser.getClsUserInfo().getNick_name());
		emailedit.setText(mclsUser.getClsUserInfo().getEmail());
		teledit.setText(mclsUser.getClsUserInfo().getTel_mobile());
		
		mycofirm.setOnClickListener(ConfirmListener);
	}
	
	private class AsynConfirm extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			UserWSHelper uws = new UserWSHelper(mContext);
			// Runs off the UI thread; onPostExecute compares the integer result with 1 to decide
			// success.
			return uws.UpdateProfile(mclsUser.getMemberID(), name, email, mobile, others);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(mDialog.isShowing()) {
				mDialog.dismiss();
			}
			
			// Only the name, email and mobile are written back locally; others is sent to the
			// server but is not kept in the user info.
			if(result == 1) {
				mclsUser.getClsUserInfo().setNick_name(name);
				mclsUser.getClsUserInfo().setEmail(email);
				mclsUser.getClsUserInfo().setTel_mobile(mobile);
				UserKeeper.saveUserInfo(mContext, mclsUser);
				// The fragment may already be detached when the task ends; then the data is still
				// saved but no navigation happens.
				if (getActivity() != null) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}else {
				// Failure dialog; its click listener has an empty body.
				MessageUtils.showMessageDialog(mContext, -1, R.string.data_msg0003, R.string.ok, -1, 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, null);
			}
		}
	}
	
	/**
	 * 驗證EMAIL
	 * @param email Email String
	 * @return TRUE or FALSE
	 */
	public static boolean isEmail(String email)
	  {
	    // Null or empty input is rejected before the pattern is compiled.
	    if ((email == null) || (email.equals(""))) return false;
	    Pattern p;
	    Matcher m;
	    String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	    p = Pattern.compile(regex);
	    m = p.matcher(email);
	    return m.matches();
	  }

	View.OnClickListener ConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// state 3: no network connection
			if(NetworkUtils.getNetWorkState(mContext)==NetworkUtils.NONE){
				return;
			}
			
			// The trimmed values go into the fields AsynConfirm reads, so surrounding spaces never
			// reach the server.
			name = nameedit.getText().toString().trim();
			email = emailedit.getText().toString().trim();
			mobile = teledit.getText().toString().trim();
			others = Matteredit.getText().toString().trim();

			// An empty email shows str_edit_mes0001 and an invalid one shows str_edit_mes0002; in
			// both cases nothing is sent, and confirming the dialog moves focus back to the email
			// field.
			if (email!=null&&email.length()>0) {
				boolean isMail=isEmail(email);
				if(!isMail){
					MessageUtils.showMessageDialog(mContext, -1, R.string.str_edit_mes0002, R.string.ok, -1,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							emailedit.requestFocus();
						}
					}, null);
					
					return;
				}		
				
				if(mobile==null){
					mobile = "";
				}
				if(others==null){
					others = "";
				}
				new AsynConfirm().execute();
			
				
					
				
			} else {
				MessageUtils.showMessageDialog(mContext, -1, R.string.str_edit_mes0001, R.string.ok, -1,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						emailedit.requestFocus();
					}
				}, null);
			}
		}
	};



}
