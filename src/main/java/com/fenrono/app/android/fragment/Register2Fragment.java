/*
 * Second step of registration: the user picks the txtFanTi option or the English option. The app
 * then fetches app data for that language and the region it was given, and on success opens
 * Register3Fragment. A tap stores the choice in isFanti and starts AppDataAsyn. The task reads
 * isFanti on its background thread to pick the language code, and again in onPostExecute to set
 * isEnglish. The field must therefore stay unchanged while a fetch runs.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import sanvio.libs.util.DialogUtils;

public class Register2Fragment extends AWCFragment{

	private TextView txtFanTi, txtEnglish;

	/**
	 * Region string set by RegisterFragment ("hk", "tw" or "outsea"); passed unchanged to
	 * GetAppData and to Register3Fragment.
	 */
	private String region;
	private ProgressDialog mDialog;
	/**
	 * Kept between fetches; a failed fetch leaves the earlier value here, so onPostExecute also
	 * checks result.
	 */
	private clsAppData appdata;
	private Register3Fragment r3fg;
	private boolean isFanti;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mBaseView = inflater.inflate(R.layout.fragment_register2, container,
				false);

		Bundle bundle = getArguments();
		if(bundle != null){
			region = bundle.getString("region");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
		txtFanTi = (TextView) mBaseView.findViewById(R.id.txtFanTi);
		txtEnglish = (TextView) mBaseView.findViewById(R.id.txtEnglish);

	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_login);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back,
				backClickListener);
		titleBarView.setupImgBarRight(View.VISIBLE, R.drawable.awc_home,
				homeClickListener);

		txtFanTi.setOnClickListener(MoveListener);
		txtEnglish.setOnClickListener(MoveListener);

		// Built here so it exists before any tap can start AppDataAsyn, whose onPreExecute shows
		// it.
		mDialog = DialogUtils.CreateProgressDialog(getActivity(),
				R.string.loading);
	}

	View.OnClickListener MoveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Any other view id leaves isFanti at its previous value.
			switch (v.getId()) {
			case R.id.txtFanTi:
				isFanti = true;
				break;
			case R.id.txtEnglish:
				isFanti = false;
				break;
			}

			new AppDataAsyn().execute();
		}
	};

	@SuppressWarnings({ "unchecked" })
	private class AppDataAsyn extends AsyncTask<Integer, Integer, Integer> {


		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = -1;

			// Language code for the service: "tc" for the txtFanTi option, "en" otherwise.
			if(isFanti){
				try {
					appdata = new UserWSHelper(mContext)
					.GetAppData("tc", region);
					result = 1;

				} catch (Exception e) {
					// A failed fetch leaves appdata as it was; result then stays -1.
					e.printStackTrace();
				}
			}else{
				try {
					appdata = new UserWSHelper(mContext)
					.GetAppData("en", region);
					result = 1;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// Both branches build the same bundle; only isEnglish differs, false for txtFanTi and
			// true for English.
			if (result == 1 && appdata != null) {
				if (isFanti) {
					r3fg = new Register3Fragment();
					Bundle bundleData = new Bundle();
					bundleData.putParcelable("clsAppData", appdata);
					bundleData.putString("region", region);
					bundleData.putBoolean("isEnglish", false);
					r3fg.setArguments(bundleData);
					ft = fm.beginTransaction();
					SystemMethod.setFragmentAnim(ft);
					ft.replace(R.id.lyFragment, r3fg);
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the switch happen even if the activity state
					// was saved while the fetch ran; the change may then be lost on restore.
					ft.commitAllowingStateLoss();

				} else {
					r3fg = new Register3Fragment();
					Bundle bundleData = new Bundle();
					bundleData.putParcelable("clsAppData", appdata);
					bundleData.putString("region", region);
					bundleData.putBoolean("isEnglish", true);
					r3fg.setArguments(bundleData);
					ft = fm.beginTransaction();
					SystemMethod.setFragmentAnim(ft);
					ft.replace(R.id.lyFragment, r3fg);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			} else {
				// Reached for both a thrown fetch error and a null reply; the dialog's button
				// listener is empty.
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.Renewal_error, R.string.ok, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, null);
			}
		}
	}

}
