/*
 * Shows the signed-in member's number, expiry date and online renewal history, and offers a
 * renewal button when the membership expires before the latest application period ends. setupView
 * loads the stored user and leaves for home if there is none. Otherwise it starts Asynchick, which
 * fetches the history and prices off the main thread and fills the header and list in
 * onPostExecute. The renewal button sends members of the "cn" region through GetAppFormTask to
 * RenewalOVFragment, and everyone else straight to RenewalFragment. One shared progress dialog is
 * shown by whichever task runs and dismissed when it finishes.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.MinfomationADT;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.dbclass.clsOnline;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.unit.webservice.RegisterAPIHelper;
import com.fenrono.app.android.unit.webservice.model.ApplicationPrice;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import sanvio.libs.util.DialogUtils;

public class MinfomationFragment extends AWCFragment {

    private ListView minList;
    private clsUser mclsUser;
    /**
     * Renewal history, null until Asynchick has run. Its value may still be null or empty, and
     * onPostExecute then shows the no-record text instead of the history header.
     */
    private List<clsOnline> mclsOnline;
    private RelativeLayout minlayout, keeplayout;
    private TextView numDetail, dateDetail, nowNo, renewal;
    private RelativeLayout headLayout;
    /**
     * Header row, inflated apart from the main layout and attached to minList as a list header
     * once data arrives. The member number, expiry date and no-record text live in it.
     */
    private View mHeadView;
    /**
     * Shared by both tasks: each shows it in onPreExecute and dismisses it in onPostExecute only
     * if it is still showing.
     */
    private ProgressDialog mDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are inflated first because findView looks up widgets in each of them.
        mBaseView = inflater.inflate(R.layout.fragment_minformation, container, false);
        mHeadView = inflater.inflate(R.layout.fragment_minformation_head, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setLevel() {
        mBaseActivity.setLevel(1, this);
    }

    @Override
    protected void findView() {
        numDetail = (TextView) mHeadView.findViewById(R.id.numDetail);
        dateDetail = (TextView) mHeadView.findViewById(R.id.dateDetail);
        nowNo = (TextView) mHeadView.findViewById(R.id.nowNo);
        keeplayout = (RelativeLayout) mHeadView.findViewById(R.id.linear);
        headLayout = (RelativeLayout) mHeadView.findViewById(R.id.headLayout);
        titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
        minList = (ListView) mBaseView.findViewById(R.id.minList);
        minlayout = (RelativeLayout) mBaseView.findViewById(R.id.minlayout);
        renewal = (TextView) mBaseView.findViewById(R.id.renewal);
    }

    @Override
    protected void setupView() {
        titleBarView.setTitle(R.string.str_adatabar);// title
        titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
        titleBarView.setupImgBarRight(View.GONE, null);

        this.mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);

        mclsUser = UserKeeper.getClsUser(mContext);

        // 先隱藏 會員號碼的Head
        headLayout.setVisibility(View.INVISIBLE);

        // With no stored user there is nothing to show. A throwaway Button fires homeClickListener
        // to go home, this fragment is removed, and the early return keeps Asynchick from
        // dereferencing the null user.
        if (mclsUser == null) {
            Button button = new Button(this.mContext);
            button.setOnClickListener(homeClickListener);
            button.performClick();
            ft = fm.beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
            return;
        }

        renewal.setOnClickListener(RenewalListener);
        // Kept hidden until Asynchick decides whether renewal applies.
        renewal.setVisibility(View.GONE);

        new Asynchick().execute();
    }

    public void setData() {
        // Non-empty history: show the column header row and hide the no-record text.
        keeplayout.setVisibility(View.VISIBLE);
        nowNo.setVisibility(View.INVISIBLE);
        // Explicit AbsListView params are set because the header was inflated against a non-list
        // parent. It is added before setAdapter, which older platform versions require for list
        // headers.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mHeadView.setLayoutParams(lp);
        minList.addHeaderView(mHeadView);
        MinfomationADT adt = new MinfomationADT(this.mContext, mclsOnline);
        minList.setAdapter(adt);
        minList.setDivider(null);
    }

    /**
     * 網路連線!
     */
    private class Asynchick extends AsyncTask<Integer, Integer, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread. It stays false if any step of the check fails.
         */
        boolean showRenewal = false;

        @Override
        protected void onPreExecute() {
            MinfomationFragment.this.mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            UserWSHelper oUserWSHelper = new UserWSHelper(mContext);
            // Runs on the worker thread, and the result goes into the fragment field so that
            // onPostExecute and setData can use it.
            mclsOnline = oUserWSHelper.getUserOnlineRenewHistory(mclsUser.getMemberID());

            // Renewal is offered only when the membership expires before the latest application end date
            try {
                RegisterAPIHelper oRegisterAPIHelper = new RegisterAPIHelper();
                List<ApplicationPrice> listApplicationPrice = oRegisterAPIHelper.getPrice(UserKeeper.getClsUser(getActivity()).getClsUserInfo().getApplicationRegion());
                // The last entry of the price list is taken as the latest application. An empty
                // list throws here, and the catch leaves renewal hidden.
                ApplicationPrice latestApplication = listApplicationPrice.get(listApplicationPrice.size() - 1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar expryCalendar = Calendar.getInstance();
                expryCalendar.setTime(sdf.parse(mclsUser.getClsUserInfo().getExpiry_date()));
                Calendar latestAppDateCalendar = Calendar.getInstance();
                latestAppDateCalendar.setTime(sdf.parse(latestApplication.appEndDate));
                // before is strict. If the expiry falls a month before the application end date,
                // the button shows; if the two dates are equal, it stays hidden.
                if (expryCalendar.before(latestAppDateCalendar)){
                    showRenewal = true;
                }

            } catch (Exception e) {
                // Any failure here (network, missing user info, empty list or unparsable date) is
                // only logged and leaves showRenewal false.
                e.printStackTrace();
            }

            // The return value is not used; results travel through fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (MinfomationFragment.this.mDialog.isShowing()) {
                MinfomationFragment.this.mDialog.dismiss();
            }

            if (showRenewal) {
                renewal.setVisibility(View.VISIBLE);
            }
            else{
                renewal.setVisibility(View.GONE);
            }

            headLayout.setVisibility(View.VISIBLE);
            numDetail.setText(mclsUser.getMemberID());
            dateDetail.setText(mclsUser.getClsUserInfo().getExpiry_date());
            // Both branches attach the same header and an adapter. They differ only in whether the
            // history header or the no-record text is visible.
            if (mclsOnline != null && mclsOnline.size() > 0) {
                setData();
            } else {
                keeplayout.setVisibility(View.INVISIBLE);
                nowNo.setVisibility(View.VISIBLE);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                mHeadView.setLayoutParams(lp);
                minList.addHeaderView(mHeadView);
                MinfomationADT adt = new MinfomationADT(mContext, mclsOnline);
                minList.setAdapter(adt);
                minList.setDivider(null);
            }
        }
    }

    View.OnClickListener RenewalListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Members in the "cn" region need application data fetched first, so they go through
            // GetAppFormTask, and the return skips the direct path.
            if ("cn".equals(mclsUser.getClsUserInfo().getApplicationRegion())) {
                new GetAppFormTask().execute();
                return;
            }
            RenewalFragment oReunewal = new RenewalFragment();
            Bundle args = new Bundle();
            // Argument keys are plain strings, so RenewalFragment must read the same "clsUser" and
            // "region" keys.
            args.putParcelable("clsUser", mclsUser);
            args.putString("region", mclsUser.getClsUserInfo().getApplicationRegion());
            oReunewal.setArguments(args);

            ft = fm.beginTransaction();
            SystemMethod.setFragmentAnim(ft);
            ft.replace(R.id.lyFragment, oReunewal);
            // The back-stack entry lets Back return to this screen. commitAllowingStateLoss lets
            // the switch go ahead even after state has been saved.
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    };

    class GetAppFormTask extends AsyncTask<Void, Void, String> {
        private clsAppData oclsapp;

        @Override
        protected void onPreExecute() {
            MinfomationFragment.this.mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // memberid and region are set to fixed literals here rather than taken from the
            // signed-in user.
            String memberid = "";
            String region = "cn";
            try {
                memberid = "sc";
                region = "cn";
                oclsapp = new UserWSHelper(mContext).GetAppData(memberid, region);
            } catch (Exception e) {
                // On failure the message is returned, but onPostExecute ignores result and judges
                // success only by whether oclsapp was set.
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (MinfomationFragment.this.mDialog.isShowing()) {
                MinfomationFragment.this.mDialog.dismiss();
            }


            // A null oclsapp, from an exception or from the service returning nothing, shows the
            // renewal error dialog instead; its OK button only closes it.
            if (oclsapp != null) {

                RenewalOVFragment rof = new RenewalOVFragment();

                Bundle b = new Bundle();
                b.putParcelable("clsAppData", oclsapp);
                b.putParcelable("clsUser", mclsUser);
                b.putString("region", mclsUser.getClsUserInfo().getApplicationRegion());
                b.putBoolean("isEnglish", false);
                rof.setArguments(b);

                ft = fm.beginTransaction();
                SystemMethod.setFragmentAnim(ft);
                ft.replace(R.id.lyFragment, rof);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();

            } else {
                MessageUtils.showMessageDialog(mContext, -1, R.string.Renewal_error, R.string.ok, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
            }
        }
    }

}
