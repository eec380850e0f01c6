/*
 * Loads the stored user's order history in the background and lists it, and tapping an order opens
 * a dialog listing its products. setupView starts GetOrderHistoryTask only when a user is stored.
 * The task calls ShopAPIHelper off the main thread and then passes the result to setData on the
 * main thread. setData uses the list bound in findView, so findView must run before any result
 * arrives.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.OrderHistoryADT;
import com.fenrono.app.android.dbclass.OrderHistory;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;

import java.util.List;

import sanvio.libs.util.DialogUtils;

public class OrderHistoryFragment extends AWCFragment {

	private ListView jifenList;
	/**
	 * Created lazily by setData and kept when the view is rebuilt; findView re-attaches it to the
	 * new list so already loaded orders show again.
	 */
	private OrderHistoryADT mAdpter;
	private clsUser mclsUser;
	private ProgressDialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mBaseView = inflater.inflate(R.layout.fragment_order_history,
				container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1, this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);

		jifenList = (ListView) mBaseView.findViewById(R.id.listView1);
		jifenList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						OrderHistory history = (OrderHistory) parent
								.getItemAtPosition(position);
						// A null item has nothing to show, so the tap is ignored.
						if (history == null) {
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.cart_cash);
						// Each product string becomes one dialog row; tapping any row only closes
						// the dialog.
						builder.setItems(history.getProducts(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();

					}
				});
		if (mAdpter != null) {
			jifenList.setAdapter(mAdpter);
		}
	}

	public void setData(List<OrderHistory> data) {
		if (mAdpter == null) {
			mAdpter = new OrderHistoryADT();
			jifenList.setAdapter(mAdpter);
			jifenList.setDivider(null);
		}
		mAdpter.setData(data);
		mAdpter.notifyDataSetChanged();
	}

	@Override
	protected void setupView() {

		titleBarView.setTitle(R.string.str_orderhistory);
		titleBarView.setupImgBarLeft(View.VISIBLE, R.drawable.awc_back,
				backClickListener);
		titleBarView.setupImgBarRight(View.GONE, null);

		// Must exist before the task starts, because onPreExecute shows it.
		mDialog = DialogUtils
				.CreateProgressDialog(mContext, R.string.loading);

		mclsUser = UserKeeper.getClsUser(mContext);
		// With no stored user no request is made and the list stays empty.
		if (mclsUser != null) {
			GetOrderHistoryTask task = new GetOrderHistoryTask();
			task.execute();
		}
	}

	private class GetOrderHistoryTask extends AsyncTask<Integer, Integer, Integer> {

		private List<OrderHistory> mData;
		@Override
		protected void onPreExecute() {
			mDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... arg0) {

			int result = -1;
			// If the user was cleared after setupView, the request goes out with an empty login
			// ID.
			String loginID = "";
			if (UserKeeper.getClsUser(mContext) != null) {
				loginID = UserKeeper.getLoginID(mContext);
			}

			ShopAPIHelper shopAPIhelper = new ShopAPIHelper();
			mData = shopAPIhelper.getOrderHistory(loginID);

			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Runs on the main thread, so the adapter and list can be touched here; mData is
			// passed as returned, including null.
			setData(mData);
		}
	}

}
