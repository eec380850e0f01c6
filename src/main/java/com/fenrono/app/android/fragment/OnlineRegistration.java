/*
 * Collects the people to register for one event, submits them, and then opens AccountsMember.
 * Entries are added or edited through an InsertMember fragment that reports back through
 * onActivityResult, with request 0 for add and 1 for edit. getListData merges the returned extras
 * into list, which InsertMemberADT displays. The split between entries with and without a member
 * id feeds the event's guest and capacity checks, which show, hide or disable the add button.
 * Swiping an entry deletes it. The next button runs menberTask, which joins all entries into comma
 * lists, calls InsertMemberHelper off the UI thread and, on success, hands the priced members to
 * AccountsMember.
 */
package com.fenrono.app.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.InsertMemberADT;
import com.fenrono.app.android.adt.itemview.InsertMemberView;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.dbclass.clsInsertMember;
import com.fenrono.app.android.dbclass.clsMember;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.InsertMemberHelper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sanvio.libs.util.DialogUtils;

public class OnlineRegistration extends AWCFragment {
	public static final String TAG = "OnlineRegistration";
	/** 自建 **/
	/**
	 * 由參數 clsEvent 傳入的活動
	 **/
	private clsEvent mclsEvent;

	/** End **/

	/**
	 * 系统
	 **/

	private TextView or_hkprice, or_hwprice, or_adduser, or_conversion;

	private SwipeMenuListView or_list;
	private List<clsMember> cmlist;
	/**
	 * Entries entered so far, in display order. An edit result's "mid" is an index into this list.
	 * It stays null until the first add result arrives.
	 */
	private List<clsInsertMember> list;
	private InsertMemberADT imadt;
	private ProgressDialog mDialog;
	/**
	 * Per-event cap on entries, parsed from getWpcf_activity_each_limit when an add result
	 * arrives; it is 0 before that.
	 */
	private int limit;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_onlineregistration,
				container,
				false);

		Bundle data = getArguments();
		if (data != null) {
			mclsEvent = data.getParcelable("clsEvent");
		}

		return super.onCreateView(inflater,
				container,
				savedInstanceState);
	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(1,
				this);
	}

	@Override
	protected void findView() {
		titleBarView = (TitleBarView) mBaseView.findViewById(R.id.titleBarView1);
		or_hkprice = (TextView) mBaseView.findViewById(R.id.or_hkprice);
		or_hwprice = (TextView) mBaseView.findViewById(R.id.or_hwprice);
		or_adduser = (TextView) mBaseView.findViewById(R.id.or_adduser);
		or_conversion = (TextView) mBaseView.findViewById(R.id.or_conversion);
		or_list = (SwipeMenuListView) mBaseView.findViewById(R.id.or_list);
		mDialog = DialogUtils.CreateProgressDialog(mContext,
				R.string.loading);
	}

	@Override
	protected void setupView() {
		titleBarView.setTitle(R.string.str_onlineRegistration);
		titleBarView.setupImgBarLeft(View.VISIBLE,
				R.drawable.awc_back,
				backClickListener);
		titleBarView.setupImgBarRight(View.VISIBLE,
				R.drawable.awc_next,
				addComplete);
		// Prices start in HKD. conversionOnclick compares against these exact strings to tell
		// which currency is showing.
		or_hkprice.setText("HKD$ " + mclsEvent.getWpcf_activity_fee_hkd());
		or_hwprice.setText("HKD$ " + mclsEvent.getWpcf_activity_fee_hkd_oversea());
		// 會員新增布局
		or_adduser.setOnClickListener(addUsersOnclick);
		// 貨幣轉換
		or_conversion.setOnClickListener(conversionOnclick);
		// 滑動刪除
		createSwiperMenu();
		or_list.setOnMenuItemClickListener(oc);
	}

	/**
	 * 返回当前列表已填人数
	 * <p>
	 * [0] 未填会员编号的人数 [1] 已填会员编号的人数
	 */
	private int[] getCurrentRegistrationCount() {
		int clubCount = 0;
		int hkMemberCount = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				clsInsertMember c = list.get(i);
				// An empty member id counts as a guest in [0]; any other id counts as a member in
				// [1]. For example, ids "", "A1", "" give {2, 1}.
				if (Objects.equals(c.getEmenberId(), ""))
					clubCount++;
				else
					hkMemberCount++;
			}
		}

		return new int[] {clubCount, hkMemberCount};
	}

	private boolean canAddGuest() {
		int[] counts = getCurrentRegistrationCount();
		// Only the guest count is passed.
		boolean canAdd = mclsEvent.canAddGuest(counts[0]);
		return canAdd;
	}

	private boolean checkEventCanAddNewMember() {
		int[] counts = getCurrentRegistrationCount();
		// Passes the member count first and the guest count second.
		boolean canAdd = mclsEvent.canRegister(counts[1],
				counts[0]);
		return canAdd;
	}

	@Override
	public void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 新增成功
			if (requestCode == 0) {
				if ((list != null) && list.size() > 0) {
					getListData(data);
				} else {
					list = new ArrayList<clsInsertMember>();
					getListData(data);
				}
				// The adapter is rebuilt after every add result, so the list view always shows the
				// current list object.
				imadt = new InsertMemberADT(mContext,
						list);
				or_list.setAdapter(imadt);
				or_list.setOnItemClickListener(updatemenber);
				// 在初始化完成后，首次进入判断会员数量
				limit = Integer.parseInt(mclsEvent.getWpcf_activity_each_limit());
				// The check is equality, so the button is greyed out when the count lands exactly
				// on the limit. For example, with a limit of 3 the third add disables it.
				if (list.size() == limit) {// 当前活动注册成员数够了
					or_adduser.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonshape2));
					or_adduser.setEnabled(false);
				}

			} else {// 編輯傳回
				if ((list != null) && list.size() > 0) {
					getListData(data);
				}
			}
		}
		// These run for every result, including ones that are not RESULT_OK.
		listHeght();
		notifyChanged();
	}

	private void notifyChanged() {
		// Visibility follows canRegister. This is separate from the enabled state, which is set
		// against limit.
		or_adduser.setVisibility(checkEventCanAddNewMember() ? View.VISIBLE : View.GONE);
	}

	// 動態計算高度
	public void listHeght() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = imadt;
		int totalHeight = 0;
		// Each row is inflated and measured with measure(0, 0), which means UNSPECIFIED in both
		// directions, so it reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i,
					null,
					or_list);
			// 计算子项View 的宽高
			listItem.measure(0,
					0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = or_list.getLayoutParams();
		// The height is the sum of the rows plus one divider between each pair. For example, three
		// 50px rows with 2px dividers give 150 + 2*2 = 154.
		params.height = totalHeight
				+ (or_list.getDividerHeight() * (or_list.getCount() - 1));
	}

	private void getListData(Intent data) {
		// 判断是新增还是编辑
		if (data.getStringExtra("mid").equals("-1")) {
			// 如果不允许遊客且新增成员为遊客
			if (!canAddGuest() && Objects.equals(data.getStringExtra("emenberId"),
					"")) {
				AppLog.d("can add guest" + canAddGuest());
				return;
			}

			list.add(new clsInsertMember(data.getStringExtra("mid"),
					data.getStringExtra("emenberId"),
					data.getStringExtra("emenberCar"),
					data.getStringExtra("emenbersName"),
					data.getStringExtra("emenberEamil"),
					new InsertMemberView(mContext)));
		} else {// 编辑
			// Each line parses "mid" again as the index, and the first line writes that same index
			// string back as mid.
			list.get(Integer.parseInt(data.getStringExtra("mid"))).setMid(data.getStringExtra("mid"));
			list.get(Integer.parseInt(data.getStringExtra("mid"))).setEmenberId(data.getStringExtra("emenberId"));
			list.get(Integer.parseInt(data.getStringExtra("mid"))).setEmenberCar(data.getStringExtra("emenberCar"));
			list.get(Integer.parseInt(data.getStringExtra("mid"))).setEmenbersName(data.getStringExtra("emenbersName"));
			list.get(Integer.parseInt(data.getStringExtra("mid"))).setEmenberEamil(data.getStringExtra("emenberEamil"));
			imadt.notifyDataSetChanged();
		}
	}

	// 貨幣轉換
	private View.OnClickListener conversionOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String hkLabel = "HKD$ " + mclsEvent.getWpcf_activity_fee_hkd();
			String osLabel = "HKD$ " + mclsEvent.getWpcf_activity_fee_hkd_oversea();
			// The labels switch to USD only when both match the HKD form; any other state goes
			// back to HKD, so each tap toggles the currency.
			if (or_hkprice.getText().toString().equals(hkLabel)
					&& or_hwprice.getText().toString().equals(osLabel)) {
				or_hkprice.setText("USD$ " + mclsEvent.getWpcf_activity_fee_usd());
				or_hwprice.setText("USD$ " + mclsEvent.getWpcf_activity_fee_usd_oversea());
			} else {
				or_hkprice.setText("HKD$ " + mclsEvent.getWpcf_activity_fee_hkd());
				or_hwprice.setText("HKD$ " + mclsEvent.getWpcf_activity_fee_hkd_oversea());
			}
		}
	};
	/** End **/

	// 添加俱乐部用户
	private View.OnClickListener addUsersOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap when the event cannot take another entry is ignored without a message.
			if (!checkEventCanAddNewMember())
				return;
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			SystemMethod.setFragmentAnim(ft);

			InsertMember insertMember = new InsertMember();
			Bundle data = new Bundle();
			// The event's member-only flag is forwarded to the entry form.
			data.putString("wpcf_activity_member_only",
					mclsEvent.wpcf_activity_member_only);
			insertMember.setArguments(data);
			// Request code 0 routes the result to the add branch of onActivityResult.
			insertMember.setTargetFragment(OnlineRegistration.this,
					0);

			ft.add(R.id.lyFragment,
					insertMember);
			ft.hide(OnlineRegistration.this);

			ft.addToBackStack("");
			ft.commit();
		}
	};
	/** End **/

	// 转入下一页 添加完成
	private View.OnClickListener addComplete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A ListView with no adapter reports 0, so the message also shows before the first
			// add.
			if (or_list.getCount() > 0) {
				new menberTask().execute(new List[] {});
			} else {
				MessageUtils.showMessageDialog(mContext,
						-1,
						R.string.Petmi,
						R.string.ok,
						-1,
						null,
						null);
			}
		}

	};
	/** End **/

	// 修改会员信息
	private AdapterView.OnItemClickListener updatemenber = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view,
				int position,
				long id) {
			Log.d("TAG",
					"修改" + position);
			ListView listView = (ListView) parent;
			clsInsertMember cm = (clsInsertMember) listView.getItemAtPosition(position);
			// The row position is stored as mid so that the edit result updates the same entry.
			cm.setMid(position + "");
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			SystemMethod.setFragmentAnim(ft);

			InsertMember insertMember = new InsertMember();
			Bundle data = new Bundle();
			data.putParcelable("cm",
					cm);
			data.putString("wpcf_activity_member_only",
					mclsEvent.wpcf_activity_member_only);
			insertMember.setArguments(data);
			insertMember.setTargetFragment(OnlineRegistration.this,
					1);

			ft.add(R.id.lyFragment,
					insertMember);
			ft.hide(OnlineRegistration.this);

			ft.addToBackStack("");
			ft.commit();
		}
	};

	class menberTask extends AsyncTask<List<clsMember>, Integer, InsertMemberHelper.InsertMberResult> {
		/**
		 * The currency code is set on the UI thread in onPreExecute, before doInBackground reads
		 * it.
		 */
		String cur = "";

		@Override
		protected InsertMemberHelper.InsertMberResult doInBackground(List<clsMember>... params) {
			InsertMemberHelper help = null;

			String guestCode = "";
			String car = "";
			String name = "";
			String Email = "";
			String activeId = "";

			// Each field is appended with a trailing comma. activeId is the same on every pass.
			for (int i = 0; i < list.size(); i++) {
				clsInsertMember cin = list.get(i);
				guestCode += cin.getEmenberId() + ",";
				car += cin.getEmenberCar() + ",";
				name += cin.getEmenbersName() + ",";
				Email += cin.getEmenberEamil() + ",";
				activeId = mclsEvent.getID();
			}
			// Removes the trailing comma: ids "A1" and "" build "A1,," and become "A1,". Empty
			// values keep their slot, so the lists stay aligned by position.
			String ids = guestCode != null ? guestCode.substring(0,
					guestCode.length() - 1) : "";
			String cars = car.substring(0,
					car.length() - 1);
			String names = name.substring(0,
					name.length() - 1);
			String Emails = Email.substring(0,
					Email.length() - 1);

			help = new InsertMemberHelper(mContext);

			InsertMemberHelper.InsertMberResult result = help.insertMber(ids,
					cars,
					names,
					Emails,
					cur,
					activeId
			);

			return result;
		}

		@Override
		protected void onPreExecute() {
			mDialog.show();
			// The text is read here because views belong to the UI thread. It reflects whichever
			// currency the user has toggled to.
			cur = or_hkprice.getText().toString();
			// The first three letters are the currency code, lowercased. For example, "HKD$ 100"
			// becomes "hkd", whatever the length of the fee text.
			cur = cur.substring(0, 3).toLowerCase();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(InsertMemberHelper.InsertMberResult result) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			String msg = result.Msg;
			// An empty Msg is treated as success; a non-empty one is shown as it is.
			if (TextUtils.isEmpty(msg)) {
				if (result.mColMembers != null) {
					// Only the first returned member's invalid number is checked; "-1" there lets
					// every member proceed.
					if (result.mColMembers.get(0).getInvalidNumber().equals("-1")) {
						for (int i = 0; i < result.mColMembers.size(); i++) {
							// Type "HKG" is priced with the local fee label and any other type
							// with the overseas one. The stored cost is the label text including
							// its prefix, such as "USD$ 50".
							if (!"HKG".equals(result.mColMembers.get(i).getMember_type())) {
								result.mColMembers.get(i).setMember_cost(or_hwprice.getText().toString());
								result.mColMembers.get(i).setMember_type(getString(R.string.OverseasMembers));
								result.mColMembers.get(i).setPid(mclsEvent.getID());

							} else {
								result.mColMembers.get(i).setMember_cost(or_hkprice.getText().toString());
								result.mColMembers.get(i).setMember_type(getString(R.string.hkMembers));
								result.mColMembers.get(i).setPid(mclsEvent.getID());

							}
						}

						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						SystemMethod.setFragmentAnim(ft);

						AccountsMember accountsMember = new AccountsMember();

						Bundle data = new Bundle();
						data.putParcelableArrayList("clsMember",
								(ArrayList<? extends Parcelable>) result.mColMembers);

						accountsMember.setArguments(data);

						// Added under TAG so it can be looked up by tag later.
						ft.add(R.id.lyFragment,
								accountsMember,
								TAG);
						ft.hide(OnlineRegistration.this);

						ft.addToBackStack("");
						ft.commit();

					} else
						MessageUtils.showMessageDialog(mContext,
								-1,
								R.string.Invalidmember,
								R.string.ok,
								-1,
								null,
								null);
				} else {
					MessageUtils.showMessageDialog(mContext,
							-1,
							R.string.Invalidmember,
							R.string.ok,
							-1,
							null,
							null);
				}
			} else {
				MessageUtils.showMessageDialog(mContext,
						"",
						msg,
						R.string.ok,
						-1,
						null,
						null);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 滑動刪除
	 **/
	public void createSwiperMenu() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		or_list.setMenuCreator(creator);
	}

	private int dp2px(int dp) {
		// Scales by screen density and truncates: 80 dp at density 2.0 gives 160 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics());
	}

	public SwipeMenuListView.OnMenuItemClickListener oc = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			Log.d("TAG",
					"刪除" + position);
			switch (index) {
				// Index 0 is the only menu item, delete.
				case 0:
					list.remove(position);
					imadt.notifyDataSetChanged();
					// Re-checks capacity after the removal so that the add button can reappear.
					notifyChanged();
					listHeght();
					// Re-enables the button and restores its style once the count drops below the
					// limit.
					if (list.size() < limit) {// 在活动注册成员数目从超过限制到小于限制时
						or_adduser.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonshape));
						or_adduser.setEnabled(true);
					}
					break;
			}
			// Returning false lets the swipe menu close after the tap.
			return false;
		}
	};
}
