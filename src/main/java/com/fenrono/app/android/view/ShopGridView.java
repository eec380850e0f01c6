/*
 * Shows a pull-to-refresh grid of shop products, loads them in the background for the selected
 * view mode, and opens a product detail fragment when a cell is tapped. Callers set the host
 * fragment, view mode, keyword and currency before calling show(), because the load task and the
 * click listener only read those fields when they run. Products collect in the shared
 * DataManager.mProduct list, which show() and pull-down replace with an empty list before each
 * load. onPostExecute then builds an adapter over that list. show() records its task in mTask,
 * which blocks a second load until the task clears it.
 */
package com.fenrono.app.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.ProductsADT;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.fragment.ProductDetailFragment;
import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

public class ShopGridView extends RelativeLayout {

	private Context mContext;

	private TextView txtNoData;
	private GridView gridView;
	private PullToRefreshGridView mPullRefreshGridView;

	private boolean isSetData = false;
	private ProgressDialog mDialog;
	private GetDataTask mTask;
	private ProductsADT mAdapter;

	private int entriesPerPage;
	private int pageNum;
	
	private Fragment mFragment;
	private ProductDetailFragment pdf;
	/**
	 * Selects the product query in doInBackground (0 to 16; any other value yields a null result
	 * and so an empty grid). Value 9 also makes the detail fragment receive mode 1.
	 */
	private int viewMode;
	private String keyword;
	
	/**
	 * Passed to every API call and to the adapter, and upper-cased as the price prefix on click; a
	 * null value makes that prefix throw, which the click handler catches.
	 */
	private String currency;

	public ShopGridView(Context context) {
		super(context);
		CreateViews();
	}

	public ShopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateViews();
	}

	public ShopGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CreateViews();
	}

	/**
	 * All three constructors run this. Inflating with this view as the root attaches the layout,
	 * so findView can look up its children, and findView must run before setupView, which uses
	 * gridView.
	 */
	private void CreateViews() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.layout_shop, this);
		findView();
		setupView();
	}

	private void findView() {
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView1);
		gridView = mPullRefreshGridView.getRefreshableView();
	}

	private void setupView() {
		viewMode = 0;
		// The "no data" text is shown while the grid's adapter is null or empty, so a failed first
		// load still shows something.
		gridView.setEmptyView(txtNoData);
		gridView.setOnItemClickListener(mItemClickListener);
		// BOTH enables both pull gestures, but only pull-down loads; pull-up just ends its own
		// refresh state.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageNum = 1;
				// Offline, the refresh still has to be completed or the header would stay in its
				// refreshing state.
				if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
					mPullRefreshGridView.onRefreshComplete();
					SystemMethod.showNoNetwordToast(mContext);
				} else if (mTask == null) {
					DataManager.mProduct = new ArrayList<Product>();
					new GetDataTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Loading more pages is not supported; just end the refresh state
				mPullRefreshGridView.onRefreshComplete();
			}
		});
		// Created once and reused by every load.
		mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels a showing progress dialog so it does not outlive the window this view was
		// attached to.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * Each call with no load in flight reloads from scratch; offline it only shows a toast and
	 * leaves the current grid as it is.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
			SystemMethod.showNoNetwordToast(mContext);
		} else {
			if (mTask == null) {
				DataManager.mProduct = new ArrayList<Product>();
				mDialog.show();
				mTask = new GetDataTask();
				// The argument is not read by doInBackground.
				mTask.execute(0);
			}
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}
	
	public void setViewMode(int mode){
		viewMode = mode;
	}
	
	public void setKeyword(String newKeyword){
		keyword = newKeyword;
	}
	
	public void setCurrency(String newCurrency){
		currency = newCurrency;
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions map straight to adapter items; the grid has no header row to offset.
			Product mProduct = mAdapter.getItem(position);

			// Without a host fragment the tap does nothing.
			if (mFragment != null) {
				String pId = mProduct.getId();
				FragmentManager fm = mFragment.getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				String tempPrice = null;
				// Price text is added only when the non-member price is positive, e.g. currency
				// "usd" gives "USD" followed by displayNonMemberPrice(); on any exception it stays
				// null.
				try {
				    if(mProduct.getNonMemberPrice() > 0) {
				        tempPrice = currency.toUpperCase() + mProduct.displayNonMemberPrice();
				    }
				} catch(Exception e) {
				    // price is optional; leave it unset
				}
				if(viewMode == 9) {
					pdf = new ProductDetailFragment(pId, 1, tempPrice);
				}
				else {
					pdf = new ProductDetailFragment(pId, 0, tempPrice);
				}

				// Hiding the grid's fragment rather than replacing it keeps its state; the
				// back-stack entry lets Back remove the detail and show the grid again.
				ft.hide(mFragment);
				ft.add(R.id.lyFragment, pdf);
				ft.addToBackStack(null);
				// Commits even after the activity has saved its state, at the risk of losing this
				// transaction if that state is restored.
				ft.commitAllowingStateLoss();
			}
		}
	};

	private class GetDataTask extends AsyncTask<Integer, Void, List<Product>> {

		@Override
		protected List<Product> doInBackground(Integer... params) {
			if (DataManager.mProduct == null) {
				DataManager.mProduct = new ArrayList<Product>();
			}

			List<Product> mProduct = null;

			// The nullable user_id is used only for bookmarks (mode 9); every other mode passes
			// getLoginID directly.
			clsUser clsuser = UserKeeper.getClsUser(mContext);
			String user_id = null;
			if (clsuser != null) {
				user_id = UserKeeper.getLoginID(mContext);
			}

			ShopAPIHelper apiHelper = new ShopAPIHelper();

			// Modes 4 to 8 share getAllProducts and modes 11 to 16 share getProductByCat,
			// differing only in the category string.
			switch (viewMode) {
			case 0:
				mProduct = apiHelper.getLatestProducts(LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 1:
				mProduct = apiHelper.getPointProducts(LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 2:
				mProduct = apiHelper.getHotProducts(LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 3:
				mProduct = apiHelper.getDiscountProducts(LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 4:
				mProduct = apiHelper.getAllProducts(LanguageSetting.getRemoteLanguage(), currency, "os_all", UserKeeper.getLoginID(mContext));
				break;
			case 5:
				mProduct = apiHelper.getAllProducts(LanguageSetting.getRemoteLanguage(), currency, "os_all_souvenir", UserKeeper.getLoginID(mContext));
				break;
			case 6:
				mProduct = apiHelper.getAllProducts(LanguageSetting.getRemoteLanguage(), currency, "os_all_andox_counter", UserKeeper.getLoginID(mContext));
				break;
			case 7:
				mProduct = apiHelper.getAllProducts(LanguageSetting.getRemoteLanguage(), currency, "os_all_photo", UserKeeper.getLoginID(mContext));
				break;
			case 8:
				mProduct = apiHelper.getAllProducts(LanguageSetting.getRemoteLanguage(), currency, "os_all_concert_souvenir", UserKeeper.getLoginID(mContext));
				break;
			case 9:
				mProduct = apiHelper.getBookmarkProducts(LanguageSetting.getRemoteLanguage(), currency, user_id);
				break;
			case 10:
				mProduct = apiHelper.searchProducts(LanguageSetting.getRemoteLanguage(), currency, keyword, UserKeeper.getLoginID(mContext));
				break;
			case 11:
				mProduct = apiHelper.getProductByCat("os_awc_products", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 12:
				mProduct = apiHelper.getProductByCat("os_awc_featured", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 13:
				mProduct = apiHelper.getProductByCat("os_andox_and_box", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 14:
				mProduct = apiHelper.getProductByCat("os_awc_collection", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 15:
				mProduct = apiHelper.getProductByCat("os_andox_and_box_recommend", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			case 16:
				mProduct = apiHelper.getProductByCat("os_andox_and_box_all", LanguageSetting.getRemoteLanguage(), currency, UserKeeper.getLoginID(mContext));
				break;
			default: 
				break;
			}
			return mProduct;
		}

		@Override
		protected void onPostExecute(List<Product> result) {
			// The dialog is only shown by show(), so a pull-down load finds it already hidden.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mPullRefreshGridView.onRefreshComplete();

			// The list was reset before the load, so after addAll it holds just this result; a new
			// adapter is bound each time.
			if (result != null && result.size() > 0) {
				DataManager.mProduct.addAll(result);
				mAdapter = new ProductsADT(mContext, DataManager.mProduct, currency);
				gridView.setAdapter(mAdapter);
			} else {
				// On a null or empty result, clearing the list and updating any existing adapter
				// lets the empty view appear.
				DataManager.mProduct.clear();
				if (mAdapter != null) {
					mAdapter.setData(DataManager.mProduct);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Clearing the task lets the next show() start a new load.
			mTask = null;
		}
	}
}
