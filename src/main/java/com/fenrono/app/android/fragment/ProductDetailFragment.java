/*
 * Shows one product's details loaded from the shop API and lets the user switch the display
 * currency, add the product to or remove it from the cart, and bookmark or unbookmark it. The
 * constructor puts the product id, a button-bar mode and a fallback non-member price into the
 * arguments, and onCreate reads them back. onCreateView works out the API language code, and
 * onActivityCreated starts the download. Each network call runs in an AsyncTask: onPreExecute
 * shows the shared progress dialog, doInBackground calls ShopAPIHelper, and onPostExecute
 * dismisses the dialog and updates views on the UI thread. After a download,
 * setupViewAfterDownload fills the text and picks the buttons, and bindBanner builds an image
 * pager whose Timer advances it every ten seconds.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.ProductDetailsBannerAdapter;
import com.fenrono.app.android.shopclass.ProductDetail;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.MessageUtils;
import com.fenrono.app.android.unit.UserKeeper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.ToastUtils;

/**
 * Direct from server.
 *
 */
public class ProductDetailFragment extends AWCFragment implements
		OnClickListener {

	/**
	 * Holds the product returned by the latest detail request. It is replaced by each download and
	 * each currency change, and every view-setup method reads it.
	 */
	ProductDetail mProductDetail;

	ShopAPIHelper mShopAPIHelper;

	String tempUserId;

	/**
	 * Holds the API language code ("en", "sc", "jp" or "tc"). It is set in onCreateView and sent
	 * with every detail request.
	 */
	private String currentLanguage;

	private TextView txt_shortsupply;

	private TextView product_name_tv, original_price_tv, selling_price_tv,
			product_id_tv, product_weight_tv, product_content_tv,txt_labelprice;

	/**
	 * Holds the stock count copied from the detail in setupViewAfterDownload.
	 */
	private int total_stock;

	/**
	 * The regular and selling prices are parsed from the detail's strings. Comparing them decides
	 * whether a struck-through regular price is shown.
	 */
	private double original_price;

	private double selling_price;

	private Button imgBuyCoinHK, imgBuyCoinUSD, imgOutOfStock, imgAddToCart,
			imgRemoveFromCart, imgAddToCollection, imgRemoveFromCollection;

	private RelativeLayout img_slider_relative_layout;

	/**
	 * All tasks share this one dialog. Each onPreExecute puts a new dialog here, and each
	 * onPostExecute dismisses whatever dialog the field holds at that moment.
	 */
	ProgressDialog progressDoalog;

	/**
	 * These display names are compared with LanguageSetting.getCurLanguage() to choose one of the
	 * codes below.
	 */
	private final String text_English = "English";
	private final String text_Chinese = "繁體中文";
	private final String text_S_Chinese = "简体中文";
	private final String text_Japanese = "日本語";

	/**
	 * These language codes are passed to ShopAPIHelper.getProductDetail.
	 */
	public final String lang_english = "en";// English
	public final String lang_traditional_chinese = "tc";// Traditional Chinese
	public final String lang_simplified_chinese = "sc";// Simplified Chinese
	public final String lang_japaness = "jp";// Japanese

	private ProductDetailsBannerAdapter mProductDetailsBannerAdapter;
	private ViewPager bannerViewPager;
	/**
	 * Runs ScrollTask to auto-advance the banner. It is recreated in bindBanner and set to null
	 * whenever it is cancelled.
	 */
	private Timer moTimer;
	/**
	 * Holds one dot ImageView per banner image. A disabled dot marks the current page.
	 */
	private LinearLayout lyNodes;
	private View viewNonMemberPrice;
	private TextView textNonMemberPriceLabel;

	private TextView textNonMemberPrice;
	/**
	 * Fallback non-member price supplied by the caller. When it is null and the user is not logged
	 * in, a "no non-member price" text is shown instead.
	 */
	private String nonMemberPrice;

	/**
	 * 0: shop view, 1: collection view, 2: cart view.
	 */
	private int buttonBarType;
	String product_id;

	private ArrayList<String> imageUrlArray;


	/**
	 * The values go into the argument Bundle as well as being used here. Android rebuilds
	 * fragments through the no-argument constructor and restores the saved arguments, and onCreate
	 * reads them from there.
	 */
	public ProductDetailFragment(String product_id, int buttonBarType, String nonMemberPrice) {
		super();
		Bundle args = new Bundle();
		args.putString("product_id", product_id);
		args.putInt("buttonBarType", buttonBarType);
		args.putString("nonMemberPrice", nonMemberPrice);
		setArguments(args);
		AppLog.d("product_id " + product_id);
	}

	/**
	 * Used when the framework re-creates the fragment. The fields are then filled only from the
	 * restored arguments.
	 */
	public ProductDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by the three-argument constructor. A missing "buttonBarType"
		// key reads as 0, which is the shop view.
		this.buttonBarType = getArguments().getInt("buttonBarType");
		this.product_id = getArguments().getString("product_id");
		this.nonMemberPrice = getArguments().getString("nonMemberPrice");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in mBaseView, and findView looks up every widget in it.
		mBaseView = inflater.inflate(R.layout.fragment_productdetail,
				container, false);
		mShopAPIHelper = new ShopAPIHelper();

		// The menu icon pops the back stack, which leaves this detail screen.
		ImageView menu = (ImageView) mBaseView.findViewById(R.id.img_menu);
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Maps the selected language to the code sent to the API. Any other name falls back to "tc".
		String sCurLang = LanguageSetting.getCurLanguage();
		// For example, "English" becomes "en" and "简体中文" becomes "sc".
		currentLanguage = sCurLang.equals(text_English) ? lang_english
				: sCurLang.equals(text_S_Chinese) ? lang_simplified_chinese
				: sCurLang.equals(text_Japanese) ? lang_japaness : lang_traditional_chinese;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The download starts only after the activity exists. Its onPostExecute writes to the view
		// fields, so findView must already have assigned them.
		DownloadOperation downloadTask = new DownloadOperation();
		downloadTask.execute();
	}

	@Override
	public void findView() {
		// Binds every widget field used by the setup methods and task callbacks. Any view missing
		// from the layout would leave its field null.
		product_name_tv = (TextView) mBaseView.findViewById(R.id.product_name);
		original_price_tv = (TextView) mBaseView
				.findViewById(R.id.original_price);
		selling_price_tv = (TextView) mBaseView
				.findViewById(R.id.selling_price);
		product_id_tv = (TextView) mBaseView.findViewById(R.id.product_id);
		product_weight_tv = (TextView) mBaseView
				.findViewById(R.id.product_weight);
		product_content_tv = (TextView) mBaseView
				.findViewById(R.id.product_content);
		imgBuyCoinHK = (Button) mBaseView.findViewById(R.id.imgBuyCoinHK);
		imgBuyCoinUSD = (Button) mBaseView.findViewById(R.id.imgBuyCoinUSD);
		imgOutOfStock = (Button) mBaseView.findViewById(R.id.imgOutOfStock);
		imgAddToCart = (Button) mBaseView.findViewById(R.id.imgAddToCart);
		imgRemoveFromCart = (Button) mBaseView
				.findViewById(R.id.imgRemoveFromCart);
		imgAddToCollection = (Button) mBaseView
				.findViewById(R.id.imgAddToCollection);
		imgRemoveFromCollection = (Button) mBaseView
				.findViewById(R.id.imgRemoveFromCollection);

		bannerViewPager = (ViewPager) mBaseView
				.findViewById(R.id.product_detail_view_pager);
		lyNodes = (LinearLayout) mBaseView.findViewById(R.id.product_lyNodes);

		img_slider_relative_layout = (RelativeLayout) mBaseView.findViewById(R.id.img_slider_relative_layout);
		txt_labelprice = (TextView) mBaseView.findViewById(R.id.txt_labelprice);
		txt_shortsupply = (TextView) mBaseView.findViewById(R.id.txt_shortsupply);
		textNonMemberPriceLabel = (TextView) mBaseView.findViewById(R.id.textNonMemberPriceLabel);
		textNonMemberPrice = (TextView) mBaseView.findViewById(R.id.textNonMemberPrice);
		viewNonMemberPrice = mBaseView.findViewById(R.id.layoutNonMemberPrice);

	}

	@Override
	protected void setLevel() {
		mBaseActivity.setLevel(0, this);
	}

	/**
	 * Runs after the first download and after every currency change. The order is: plain text,
	 * then the price display, then the button bar chosen by buttonBarType, then the member or
	 * non-member pricing block.
	 */
	private void setupViewAfterDownload() {

		Log.d("rb",
				"setupViewAfterDownload, currentcurrencyPrefix is "
						+ DataManager.mShopCurrency.getCurrencySymbol());
		// The raw regular price is shown here without a symbol. The try block below replaces it
		// with a symbol-prefixed value, or hides it if either price fails to parse.
		original_price_tv.setText(mProductDetail.getRegular_price());

		product_name_tv.setText(mProductDetail.getProduct_name());
		selling_price_tv.setText(mProductDetail.getPrice());
		product_id_tv.setText(mProductDetail.getProduct_no());

		product_weight_tv.setText(mProductDetail.getGet_weight());
		product_content_tv.setText(mProductDetail.getContent());

		total_stock = mProductDetail.getGet_total_stock();

		try {
			// Example: regular "120" and price "99" give 99 < 120, so both prices show and the
			// regular one is struck through. Regular "120" and price "120" show only the regular
			// price.
			original_price = Double.parseDouble(mProductDetail
					.getRegular_price());
			selling_price = Double.parseDouble(mProductDetail.getPrice());

			if (selling_price < original_price) {
				original_price_tv.setVisibility(View.VISIBLE);
				selling_price_tv.setVisibility(View.VISIBLE);
				original_price_tv.setText(DataManager.mShopCurrency
						.getCurrencySymbol()
						+ mProductDetail.getRegular_price());
				selling_price_tv.setText(DataManager.mShopCurrency
						.getCurrencySymbol() + mProductDetail.getPrice());
				original_price_tv.setPaintFlags(original_price_tv
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				selling_price_tv.setVisibility(View.GONE);
				original_price_tv.setVisibility(View.VISIBLE);
				original_price_tv.setText(DataManager.mShopCurrency
						.getCurrencySymbol()
						+ mProductDetail.getRegular_price());

			}

			// The short-supply notice sits inside the try block, so a price parse failure also
			// skips it.
			if(mProductDetail.isIs_in_stock()){
				txt_shortsupply.setVisibility(View.GONE);
			}else{
				txt_shortsupply.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {

			// When either price string is not numeric, both price views are hidden. The plain
			// product text set above stays visible.
			original_price_tv.setVisibility(View.GONE);
			selling_price_tv.setVisibility(View.GONE);

		}

		// Any value other than 0, 1 or 2 leaves the buttons as the layout defines them.
		if (buttonBarType == 0) {
			setupButtomBarForShopView();
		} else if (buttonBarType == 1) {
			setupButtomBarForCollectionView();
		} else if (buttonBarType == 2) {
			setupButtonBarForCartView();
		}

		// Non member price
		if (UserKeeper.IsLogined(mContext)) {
			// Logined.
			txt_labelprice.setText(mContext.getString(R.string.shopPrice));
			// A logged-in user sees only the shop-price label. The non-member row stays hidden.
			viewNonMemberPrice.setVisibility(View.GONE);

		} else {
			// No logined
			txt_labelprice.setText(mContext.getString(R.string.member_price));
			// A guest sees the member-price label plus a non-member row, filled according to the
			// cases below.
			viewNonMemberPrice.setVisibility(View.VISIBLE);
			// With no fallback price from the caller, the label is hidden and a fixed "no
			// non-member price" text takes the value's place.
			if (nonMemberPrice == null) {
				textNonMemberPriceLabel.setVisibility(View.GONE);
				textNonMemberPrice.setText(mContext
						.getString(R.string.product_no_non_member));
			} else {
				textNonMemberPriceLabel.setVisibility(View.VISIBLE);

				try {
					// The detail's own non-member price wins when it parses to more than zero. For
					// example, "80" is shown with the symbol, while null or "0" falls back to the
					// caller's nonMemberPrice.
					if (mProductDetail.getNon_member_price() != null
							&& Double.parseDouble(mProductDetail.getNon_member_price())> 0) {
						textNonMemberPrice.setText(DataManager.mShopCurrency
								.getCurrencySymbol()
								+ mProductDetail.getNon_member_price());
					} else {
						textNonMemberPrice.setText(DataManager.mShopCurrency
								.getCurrencySymbol() + nonMemberPrice);
					}
				} catch (Exception e) {
					// An unparseable non-member price from the detail also falls back to the
					// caller's value.
					textNonMemberPrice.setText(DataManager.mShopCurrency
							.getCurrencySymbol() + nonMemberPrice);
				}

			}
		}

	}

	@Override
	protected void setupView() {
		// Every bar button is routed to this fragment's onClick, which dispatches on the view id.
		imgBuyCoinHK.setOnClickListener(this);
		imgBuyCoinUSD.setOnClickListener(this);
		imgOutOfStock.setOnClickListener(this);
		imgAddToCart.setOnClickListener(this);
		imgRemoveFromCart.setOnClickListener(this);
		imgAddToCollection.setOnClickListener(this);
		imgRemoveFromCollection.setOnClickListener(this);

		mLeftMenuView.menu.addIgnoredView(bannerViewPager);
	}

	/**
	 * Shows the button for the other currency. When the shop currency is "hkd" the USD button
	 * shows; otherwise the HK button shows.
	 */
	private void updateCurrencyImgInButtomBar() {
		if (DataManager.mShopCurrency.getCurrency().equals("hkd")) {
			imgBuyCoinHK.setVisibility(View.GONE);
			imgBuyCoinUSD.setVisibility(View.VISIBLE);
		} else {
			imgBuyCoinHK.setVisibility(View.VISIBLE);
			imgBuyCoinUSD.setVisibility(View.GONE);
		}
	}

	/**
	 * Shop view: the cart button depends on stock, offering add-to-cart when in stock and an
	 * out-of-stock button otherwise. The collection button always offers to add.
	 */
	private void setupButtomBarForShopView() {
		updateCurrencyImgInButtomBar();

		if (mProductDetail.isIs_in_stock()) {
			imgAddToCart.setVisibility(View.VISIBLE);
			imgOutOfStock.setVisibility(View.GONE);
			imgRemoveFromCart.setVisibility(View.GONE);
		} else {
			imgAddToCart.setVisibility(View.GONE);
			imgOutOfStock.setVisibility(View.VISIBLE);
			imgRemoveFromCart.setVisibility(View.GONE);
		}

		imgAddToCollection.setVisibility(View.VISIBLE);
		imgRemoveFromCollection.setVisibility(View.GONE);

	}

	/**
	 * Collection view: same stock-based cart buttons as the shop view, but the collection button
	 * offers removal.
	 */
	private void setupButtomBarForCollectionView() {
		updateCurrencyImgInButtomBar();
		if (mProductDetail.isIs_in_stock()) {
			imgAddToCart.setVisibility(View.VISIBLE);
			imgOutOfStock.setVisibility(View.GONE);
			imgRemoveFromCart.setVisibility(View.GONE);
		} else {
			imgAddToCart.setVisibility(View.GONE);
			imgOutOfStock.setVisibility(View.VISIBLE);
			imgRemoveFromCart.setVisibility(View.GONE);
		}

		imgAddToCollection.setVisibility(View.GONE);
		imgRemoveFromCollection.setVisibility(View.VISIBLE);
	}

	/**
	 * Cart view: only removal from the cart is offered, whatever the stock. The collection button
	 * offers to add.
	 */
	private void setupButtonBarForCartView() {
		updateCurrencyImgInButtomBar();
		imgAddToCart.setVisibility(View.GONE);
		imgOutOfStock.setVisibility(View.GONE);
		imgRemoveFromCart.setVisibility(View.VISIBLE);

		imgAddToCollection.setVisibility(View.VISIBLE);
		imgRemoveFromCollection.setVisibility(View.GONE);
	}
	/**
	 * bind banner view.
	 */
	private void bindBanner() {
		// Cancels any earlier timer, so a repeated bind never leaves two timers scrolling the same
		// pager.
		if(moTimer != null){
			moTimer.cancel();
			moTimer = null;
		}
		DisplayUtils.calculateScaling(getActivity());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerViewPager.getLayoutParams();
		// Sizes the pager at 320 by 147 units, scaled by DisplayUtils for the current screen.
		lp.width = DisplayUtils.getScaledValue(320);
		lp.height = DisplayUtils.getScaledValue(147);

		// Converts the image list to the array form the adapter takes. This is reached only when
		// the list is non-empty, so getChildAt(0) below finds a dot.
		String[] arrayOfImageUrl = new String[mProductDetail.getImages().size()];
		arrayOfImageUrl = mProductDetail.getImages().toArray(arrayOfImageUrl);

		mProductDetailsBannerAdapter = new ProductDetailsBannerAdapter(mContext, arrayOfImageUrl);
		bannerViewPager.setAdapter(mProductDetailsBannerAdapter);
		bannerViewPager.setOnPageChangeListener(mBannerChangeListener);

		int dp_8 = DisplayUtils.dip2px(mContext, 8);
		int dp_2 = DisplayUtils.dip2px(mContext, 2);


		// Every dot is 8dp square with 2dp margins on each side.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(dp_8, dp_8);
		lps.setMargins(dp_2, dp_2, dp_2, dp_2);

		for (int ii = 0; ii < arrayOfImageUrl.length; ii++) {
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.banner_point);
			lyNodes.addView(img, lps);
		}
		// Disables the first dot, marking page 0 as current in the same way onPageSelected does.
		lyNodes.getChildAt(0).setEnabled(false);

		if (moTimer == null) {
			moTimer = new Timer();
		}
		// The first scroll comes after 10 seconds and then repeats every 10 seconds on the Timer's
		// own thread.
		moTimer.schedule(new ScrollTask(), 10000, 10000);
	}

	// Listener that listens for banner changes.
	ViewPager.OnPageChangeListener mBannerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Re-enables every dot, then disables the selected one, so only one dot is ever
			// disabled. For example, selecting position 2 of 3 leaves dots 0 and 1 enabled.
			for (int ii = 0; ii < lyNodes.getChildCount(); ii++) {
				lyNodes.getChildAt(ii).setEnabled(true);
			}
			lyNodes.getChildAt(position).setEnabled(false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBuyCoinHK:
			Log.d("rb", "imgBuyCoinHKD");

			// Both currency buttons do the same thing: change the shared currency, then reload the
			// detail in that currency.
			DataManager.mShopCurrency.changeCurrency();

			ChangeCurrencyOperation changeCurrencyOperation = new ChangeCurrencyOperation();
			changeCurrencyOperation.execute();

			break;
		case R.id.imgBuyCoinUSD:
			Log.d("rb", "imgBuyCoinUSD");

			DataManager.mShopCurrency.changeCurrency();

			ChangeCurrencyOperation changeCurrencyOperation2 = new ChangeCurrencyOperation();
			changeCurrencyOperation2.execute();

			break;
		case R.id.imgOutOfStock:
			Log.d("rb", "imgOutOfStock");

			break;

		case R.id.imgAddToCart:
			// Cart and collection actions need a login. Add actions show the login dialog, while
			// remove actions show the plain alert below.
			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {

				AddProductToCartOperation addProductToCartOperation = new AddProductToCartOperation();
				addProductToCartOperation.execute();
			} else {
				MessageUtils.showLoginDialog(getActivity(),getString(R.string.shopLoginCheck));
			}

			break;
		case R.id.imgRemoveFromCart:

			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {

				RemoveProductFromCartOperation removeProductFromCartOperation = new RemoveProductFromCartOperation();
				removeProductFromCartOperation.execute();
			} else {
				showDialog(getString(R.string.logcheck));
			}

			break;
		case R.id.imgAddToCollection:

			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {
				BookmarkProductOperation bookmarkProductOperation = new BookmarkProductOperation();
				bookmarkProductOperation.execute();
			} else {
				MessageUtils.showLoginDialog(getActivity(),getString(R.string.shopLoginCheck));
			}

			break;
		case R.id.imgRemoveFromCollection:

			if (UserKeeper.GetLoginStatus(mContext) != UserKeeper.NOT_LOGINED) {

				RemoveBookmarkProductOperation removeBookmarkProductOperation = new RemoveBookmarkProductOperation();
				removeBookmarkProductOperation.execute();

			} else {
				showDialog(getString(R.string.logcheck));
			}

			Log.d("rb", "imgRemoveFromCollection");

			break;
		default:
			break;
		}

	}

	/**
	 * Shows a cancelable alert that uses the message as its title. Its single OK button just
	 * closes it.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);

		alertDialogBuilder.setTitle(message);

		alertDialogBuilder.setCancelable(true);

		alertDialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * doInBackground runs off the UI thread and only stores the fetched detail. The returned
	 * string is ignored, and all view work happens in onPostExecute.
	 */
	private class DownloadOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The currency is read when the request runs, so the detail comes back in the current
			// shop currency.
			mProductDetail = mShopAPIHelper.getProductDetail(product_id, currentLanguage, DataManager.mShopCurrency.getCurrency());

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}
			setupViewAfterDownload();

			// With no images, the slider area is hidden and no timer is started.
			if ((mProductDetail.getImages() != null) && (!mProductDetail.getImages().isEmpty())) {
				bindBanner();
			} else {

				img_slider_relative_layout.setVisibility(View.GONE);

			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Runs on the Timer thread. It stops the timer once the fragment has no activity, and
	 * otherwise moves the page on the UI thread.
	 */
	private class ScrollTask extends TimerTask {

		@Override
		public void run() {
			if (getActivity() == null) {
				moTimer.cancel();
				moTimer = null;
				return;
			}

			getActivity().runOnUiThread(
					new Runnable() {

						@Override
						public void run() {
							// Advances one page, wrapping from the last back to the first; with 3
							// images, item 2 goes to 0. With one page or no adapter, the timer is
							// stopped instead.
							if ((bannerViewPager != null)
									&& (mProductDetailsBannerAdapter != null)
									&& (mProductDetailsBannerAdapter.getCount() > 1)) {
								int ii = bannerViewPager.getCurrentItem();
								if (ii == mProductDetailsBannerAdapter.getCount() - 1) {
									ii = 0;
								} else {
									ii++;
								}
								bannerViewPager.setCurrentItem(ii, true);
							} else {
								moTimer.cancel();
								moTimer = null;
							}
						}
					});
		}
	}

	/**
	 * onClick has already changed the shared currency before this task runs. It re-downloads the
	 * detail, then re-renders the text and buttons; the banner is not rebuilt.
	 */
	private class ChangeCurrencyOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			 mProductDetail = mShopAPIHelper.getProductDetail(product_id, currentLanguage,  DataManager.mShopCurrency.getCurrency());

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}
			//refresh page for currency change
			setupViewAfterDownload();
			updateCurrencyImgInButtomBar();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Adds the product to the cart for UserKeeper.mLoginID. On success it swaps the cart buttons
	 * and sets DataManager.refreshShoppingCart.
	 */
	private class AddProductToCartOperation extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			return mShopAPIHelper.addProductToCart(product_id,
					UserKeeper.mLoginID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}

			// A false result only dismisses the dialog; no message is shown and the buttons stay
			// as they were.
			if (result) {
				ToastUtils.showToast(getActivity(),
						R.string.dialog_add_to_cart_success);
				imgAddToCart.setVisibility(View.GONE);
				imgRemoveFromCart.setVisibility(View.VISIBLE);

				DataManager.refreshShoppingCart = true;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Mirror of the add task: on success it restores add-to-cart and also sets
	 * refreshShoppingCart.
	 */
	private class RemoveProductFromCartOperation extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			return mShopAPIHelper.removeProductFromCart(product_id,
					UserKeeper.mLoginID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}

			if (result) {
				ToastUtils.showToast(getActivity(),
						R.string.dialog_cancel_add_to_cart_success);
				imgAddToCart.setVisibility(View.VISIBLE);
				imgRemoveFromCart.setVisibility(View.GONE);

				DataManager.refreshShoppingCart = true;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Bookmarks the product, taking the login id from UserKeeper.getLoginID(getActivity()) rather
	 * than the static mLoginID. On success it sets DataManager.refreshCollection.
	 */
	private class BookmarkProductOperation extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			return mShopAPIHelper.bookmarkProduct(product_id,
					UserKeeper.getLoginID(getActivity()));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}

			if (result) {
				ToastUtils.showToast(getActivity(),
						R.string.dialog_bookmark_success);
				imgAddToCollection.setVisibility(View.GONE);
				imgRemoveFromCollection.setVisibility(View.VISIBLE);

				DataManager.refreshCollection = true;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Removes the bookmark for UserKeeper.mLoginID. On success it shows add-to-collection again
	 * and sets refreshCollection.
	 */
	private class RemoveBookmarkProductOperation extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDoalog = DialogUtils.CreateProgressDialog(mContext,
					R.string.loading);
			progressDoalog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			return mShopAPIHelper.removeBookmarkProduct(product_id,
					UserKeeper.mLoginID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDoalog.isShowing()) {
				progressDoalog.dismiss();
			}

			if (result) {
				ToastUtils.showToast(getActivity(),
						R.string.dialog_cancel_bookmark_success);
				imgAddToCollection.setVisibility(View.VISIBLE);
				imgRemoveFromCollection.setVisibility(View.GONE);

				DataManager.refreshCollection = true;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
