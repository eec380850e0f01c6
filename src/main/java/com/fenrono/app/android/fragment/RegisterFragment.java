/*
 * Entry screen of registration, where the user picks a region or the non-member shop. Four of the
 * five options open the next fragment at once and pass a region string in its arguments. The
 * txt_inland option first fetches app data with the codes "sc" and "cn" through AppDataAsyn, and
 * opens RegisterCNFragment with that data only after the fetch succeeds. Each switch replaces
 * R.id.lyFragment and adds the change to the back stack, so Back returns here. The progress dialog
 * built in setupView is shown and dismissed by the task.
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

public class RegisterFragment extends AWCFragment {

	private TextView txt_hk, txt_inland, txt_tw, txt_outsea,
			textNonMemberOnlineShop;
	/**
	 * Result of the inland fetch; it survives across taps and is overwritten only by a successful
	 * call.
	 */
	private clsAppData oclsapp;
	private ProgressDialog mDialog;

	public RegisterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mBaseView = inflater.inflate(R.layout.fragment_register, container,
				false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titlebarview);
		txt_hk = (TextView) mBaseView.findViewById(R.id.txt_hk);
		txt_inland = (TextView) mBaseView.findViewById(R.id.txt_inland);
		txt_tw = (TextView) mBaseView.findViewById(R.id.txt_tw);
		txt_outsea = (TextView) mBaseView.findViewById(R.id.txt_outsea);
		textNonMemberOnlineShop = (TextView) mBaseView
				.findViewById(R.id.textNonMemberOnlineShop);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_login);
		// Here the left button opens the menu, while the later registration screens use it as
		// Back.
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_menu,
				menuClickListener);
		titleBarView.setupImgBarRight(View.VISIBLE, R.drawable.awc_home,
				homeClickListener);

		txt_hk.setOnClickListener(LoginListener);
		txt_inland.setOnClickListener(LoginListener);
		txt_tw.setOnClickListener(LoginListener);
		txt_outsea.setOnClickListener(LoginListener);
		textNonMemberOnlineShop.setOnClickListener(LoginListener);

		mDialog = DialogUtils.CreateProgressDialog(getActivity(),
				R.string.loading);
	}

	View.OnClickListener LoginListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Each case has its own block, so the local names f3g and bundleData can be reused.
			switch (v.getId()) {
			case R.id.txt_hk: {
				Register2Fragment f3g = new Register2Fragment();
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				Bundle bundleData = new Bundle();
				// Register2Fragment passes this region to GetAppData and on to Register3Fragment.
				bundleData.putString("region", "hk");
				f3g.setArguments(bundleData);
				ft.replace(R.id.lyFragment, f3g);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
				break;
			case R.id.txt_inland: {
				// Inland skips Register2Fragment: no language choice is offered, and the fetched
				// data goes straight to RegisterCNFragment.
				new AppDataAsyn().execute();
			}

				break;
			case R.id.txt_tw:

			{
				Register2Fragment f3g = new Register2Fragment();
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				Bundle bundleData = new Bundle();
				bundleData.putString("region", "tw");
				f3g.setArguments(bundleData);
				ft.replace(R.id.lyFragment, f3g);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
				break;
			case R.id.txt_outsea: {
				Register2Fragment f3g = new Register2Fragment();
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				Bundle bundleData = new Bundle();
				bundleData.putString("region", "outsea");
				f3g.setArguments(bundleData);
				ft.replace(R.id.lyFragment, f3g);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
				break;
			case R.id.textNonMemberOnlineShop: {
				NonMemberRegisterFragment f3g = new NonMemberRegisterFragment();
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				Bundle bundleData = new Bundle();
				// The non-member screen also receives the "outsea" region.
				bundleData.putString("region", "outsea");
				f3g.setArguments(bundleData);
				ft.replace(R.id.lyFragment, f3g);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
				break;
			}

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
			try {
				// Runs on the background thread; an exception leaves result at -1 and oclsapp
				// unchanged.
				oclsapp = new UserWSHelper(mContext).GetAppData(
						"sc", "cn");
				result = 1;
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// oclsapp is never reset, so the result code decides whether this fetch succeeded.
			if (result != null && result == 1 && oclsapp != null) {

				RegisterCNFragment fCN = new RegisterCNFragment();
				ft = fm.beginTransaction();
				SystemMethod.setFragmentAnim(ft);
				Bundle bundleData = new Bundle();
				bundleData.putParcelable("clsAppData", oclsapp);
				// Matches the "cn" region code used for the fetch.
				bundleData.putString("region", "cn");
				fCN.setArguments(bundleData);
				ft.replace(R.id.lyFragment, fCN);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			} else {
				// Shown for a failed or empty fetch; the button listener is empty.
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
