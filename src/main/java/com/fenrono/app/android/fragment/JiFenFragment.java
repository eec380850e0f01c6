/*
 * Shows the logged-in user's point balance, expiry date and point history. onCreateView inflates
 * the screen and a separate header. setupView then either leaves for home when no user is stored,
 * or starts AsynUserPoint. That task shows a progress dialog, loads the history in the background
 * into mclsPoint, and fills the header. With history, the header becomes the list's header row and
 * an adapter shows the entries. With none, the header goes into the head layout and nowNo becomes
 * the list's empty view. onDestroyView cancels the task and dismisses the dialog.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.JiFenADT;
import com.fenrono.app.android.dbclass.clsPointHistory;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;

import java.util.List;

import sanvio.libs.util.DialogUtils;

public class JiFenFragment extends AWCFragment {
	private clsUser mclsUser;
	private List<clsPointHistory> mclsPoint;
	private JiFenADT jifenadt;
	private ListView jifenList;
	private ProgressDialog mDialog;
	private View mHeadView;
	private TextView numDetail, deadLine, nowNo;
	private RelativeLayout head,headLayout;
	private LinearLayout linear;
	private AsynUserPoint mPointTask;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_jifen, container, false);
		// The header is inflated on its own so it can go either into the list as a header row or
		// into the head layout.
		mHeadView = inflater.inflate(R.layout.fragment_jifen_head, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		jifenList = (ListView) mBaseView.findViewById(R.id.jifenList);
		head = (RelativeLayout) mBaseView.findViewById(R.id.head);
		numDetail = (TextView) mHeadView.findViewById(R.id.numDetail);
		deadLine = (TextView) mHeadView.findViewById(R.id.deadLine);
		nowNo = (TextView) mHeadView.findViewById(R.id.nowNo);
		linear = (LinearLayout) mHeadView.findViewById(R.id.linear);
		headLayout = (RelativeLayout) mHeadView.findViewById(R.id.headLayout);
	}

	/**
	 * Needs mclsUser and a non-empty mclsPoint. The header is added before setAdapter, the order
	 * ListView has long required for header rows.
	 */
	public void setData() {
		linear.setVisibility(View.VISIBLE);
		// The balance is shown with a suffix, e.g. 120 points displays as "120 pts".
		numDetail.setText(mclsUser.getClsUserInfo().getPoints() + " pts");
		deadLine.setText(mContext.getString(R.string.str_jifen_detelinew)
				+ mclsUser.getClsUserInfo().getPoints_until_date());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeadView.setLayoutParams(params);
		jifenList.addHeaderView(mHeadView);
		jifenadt = new JiFenADT(mContext, mclsPoint);
		jifenList.setAdapter(jifenadt);
		jifenList.setDivider(null);
	}

	@Override
	protected void setupView() {
		headLayout.setVisibility(View.GONE);
		titleBarView.setTitle(R.string.str_jifenbar);
		titleBarView.setupImgBarLeft(0, R.drawable.awc_back, backClickListener);
		titleBarView.setupImgBarRight(View.GONE, null);
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
		mclsUser = UserKeeper.getClsUser(mContext);
		// 没有登录,自动跳回首页
		if (mclsUser == null) {
			// A throwaway Button is clicked only to run homeClickListener without a real view.
			Button button = new Button(mContext);
			button.setOnClickListener(homeClickListener);
			button.performClick();
			// Removing this fragment leaves no empty points screen behind, and the return skips
			// the fetch.
			ft = fm.beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
			return;
		}
		// 查询积分详情
		AsynUserPoint asynUserPoint = new AsynUserPoint();
		// Kept so onDestroyView can cancel it.
		mPointTask = asynUserPoint;
		asynUserPoint.execute();
	}

	@Override
	public void onDestroyView() {
		if (mPointTask != null) {
			// cancel(false) does not interrupt a fetch in progress, but once cancelled the task's
			// onPostExecute is not called, so the destroyed views are not touched.
			mPointTask.cancel(false);
			mPointTask = null;
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	private class AsynUserPoint extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			UserWSHelper ws = new UserWSHelper(mContext);
			mclsPoint = ws.getUserPointHistory(mclsUser.getMemberID());
			// The result is always 1; onPostExecute decides only by what mclsPoint holds.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mDialog.isShowing() == true)
				mDialog.dismiss();
			headLayout.setVisibility(View.VISIBLE);
			// A null list and an empty list both take the no-history branch.
			if (mclsPoint != null && mclsPoint.size() > 0) {
				setData();
			}else{
				numDetail.setText(mclsUser.getClsUserInfo().getPoints() + " pts");
				deadLine.setText(mContext.getString(R.string.str_jifen_detelinew)
						+ mclsUser.getClsUserInfo().getPoints_until_date());
				nowNo.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// These margins are raw pixels, not density-scaled.
				layoutParams.topMargin = 64;
				layoutParams.leftMargin = 8;
				layoutParams.rightMargin = 8;
				head.addView(mHeadView, layoutParams);
				// nowNo shows in place of the list while the list has no items.
				jifenList.setEmptyView(nowNo);
			}

		}
	}
}
