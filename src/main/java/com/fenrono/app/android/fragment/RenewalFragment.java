/*
 * Shows the renewal language choice. Tapping either option runs a background fetch of application
 * data for "tc" or "en" and for the region passed in. On success it swaps in RenewalOVFragment
 * with the fetched data, the member from the arguments, the region and an English flag. On failure
 * it shows an error dialog and stays on this screen. The member and region come only from the
 * fragment's arguments, read when the view is built.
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
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import sanvio.libs.util.DialogUtils;

/**
 * First renewal step outside the mainland: picks the form language, fetches the application
 * data for it and the member's region, then opens RenewalOVFragment with the member.
 */
public class RenewalFragment extends AWCFragment {

	private TextView txtFanTi, txtEnglish;

	private String region;
	private clsUser clsuser;
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_register2, container,
				false);

		// Read here so that region and clsuser are set before any tap can start a fetch. With no
		// arguments, both stay null and are passed on as null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			clsuser = bundle.getParcelable("clsUser");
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
		titleBarView.setTitle(R.string.resumed);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back,
				backClickListener);
		titleBarView.setupImgBarRight(View.VISIBLE, R.drawable.awc_home,
				homeClickListener);

		txtFanTi.setOnClickListener(MoveListener);
		txtEnglish.setOnClickListener(MoveListener);

		// Every fetch reuses this one progress dialog. setupView must have run before a tap,
		// because onPreExecute shows the dialog.
		mDialog = DialogUtils.CreateProgressDialog(getActivity(),
				R.string.loading);
	}

	View.OnClickListener MoveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than txtFanTi, which here can only be txtEnglish, means English.
			new AppDataAsyn(v.getId() == R.id.txtFanTi).execute();
		}
	};

	private class AppDataAsyn extends AsyncTask<Void, Void, clsAppData> {

		private final boolean fanti;

		AppDataAsyn(boolean fanti) {
			this.fanti = fanti;
		}

		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected clsAppData doInBackground(Void... params) {
			// Runs off the main thread. A null result means the fetch failed, and onPostExecute
			// handles it.
			return new UserWSHelper(mContext).GetAppData(fanti ? "tc" : "en", region);
		}

		@Override
		protected void onPostExecute(clsAppData appdata) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			if (appdata != null) {
				RenewalOVFragment form = new RenewalOVFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("clsAppData", appdata);
				bundle.putParcelable("clsUser", clsuser);
				bundle.putString("region", region);
				// isEnglish is the inverse of the choice, so the traditional Chinese tap passes
				// false.
				bundle.putBoolean("isEnglish", !fanti);
				form.setArguments(bundle);
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				ft.replace(R.id.lyFragment, form);
				ft.addToBackStack(null);
				// commitAllowingStateLoss lets the switch go through even if the activity saved
				// its state while the fetch ran. addToBackStack lets back return to this choice.
				ft.commitAllowingStateLoss();
			} else {
				// The OK listener does nothing, so the dialog just closes and the user can pick
				// again.
				MessageUtils.showMessageDialog(mContext, -1,
						R.string.Renewal_error, R.string.ok, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}, null);
			}
		}
	}
}
