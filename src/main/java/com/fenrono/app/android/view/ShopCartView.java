/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list and runs its checkout. show()
 * or a pull-down starts GetDataTask, which fills the shared DataManager.mCartProduct list and the
 * ShopCartADT adapter, then starts GetExtraFeeTask to fill the fee labels. Checkout goes from the
 * checkout button to the PaymentConfirmFragment delivery dialog, then back through
 * onDeliverInfoConfirmed to GetExtraFeeTask(true), the summary dialog, and finally CheckOutTask,
 * which opens the returned URL in a WebViewFragment. The selected state of textCashCart decides
 * the cart type (cash or point) everywhere, and deliverInfo carries the chosen delivery between
 * these steps. setFragment must be called before checkout, because CheckOutTask uses mFragment.
 */
package com.fenrono.app.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.R;
import com.fenrono.app.android.adt.ShopCartADT;
import com.fenrono.app.android.fragment.WebViewFragment;
import com.fenrono.app.android.fragment.dialog.PaymentConfirmFragment;
import com.fenrono.app.android.shopclass.CartProduct;
import com.fenrono.app.android.shopclass.DeliverInfo;
import com.fenrono.app.android.shopclass.ExtraFee;
import com.fenrono.app.android.shopclass.ShopCurrency;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.SFCountry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sanvio.libs.util.DialogUtils;
import sanvio.libs.util.NetworkUtils;

/**
 * Implements PaymentProgressListener so that PaymentConfirmFragment can hand the confirmed
 * delivery details back through onDeliverInfoConfirmed.
 */
public class ShopCartView extends RelativeLayout implements PaymentConfirmFragment.PaymentProgressListener {

    private Context mContext;
    /**
     * Host fragment, set only through setFragment; it is passed to the adapter, and CheckOutTask
     * hides it when it adds the web view.
     */
    private Fragment mFragment;

    //***************************************** objects *****************************************//
    private TextView txtNoData;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private Button imgCurrencyHKD, imgCurrencyUSD, imgCheckout;
    private TextView txtAllprice, txtDeliveryFee, txtSupplierCharge;
    /**
     * The selected state of textCashCart is the single flag for cart type; textPointCart only
     * mirrors it visually.
     */
    private TextView textCashCart, textPointCart;

    private ProgressDialog mDialog;
    /**
     * Stays null until the first load returns at least one product, so the code that uses it
     * either checks for null or catches the exception.
     */
    private ShopCartADT mAdapter;

    // deliver information
    private DeliverInfo deliverInfo;

    public ShopCartView(Context context) {
        super(context);
        CreateViews();
    }

    public ShopCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CreateViews();
    }

    public ShopCartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CreateViews();
    }

    /**
     * Shared by all three constructors: inflates the layout into this view, then wires it up. The
     * shared currency object must exist before setupView, which calls getCurrency on it.
     */
    private void CreateViews() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.layout_shopcart, this);

        if (DataManager.mShopCurrency == null)
            DataManager.mShopCurrency = new ShopCurrency();

        findView();
        setupView();

        // The country list is fetched at most once per process while it stays cached in
        // DataManager. On success it stores the countries and a parallel array of their
        // descriptions in the same order. A failure leaves both null, so the next view built
        // retries.
        if (DataManager.mCountryList == null) {
            CommonDM.getSFCountry(this.getContext(), new ApiService.ApiResult<ArrayList<SFCountry>>() {
                @Override
                public void onSuccess(ArrayList<SFCountry> sfCountries) {
                    DataManager.mCountryList = sfCountries;
                    ArrayList<String> countryName = new ArrayList<>();
                    for (SFCountry sfCountry : DataManager.mCountryList) {
                        countryName.add(sfCountry.country_description);
                    }
                    DataManager.mCountrys = countryName.toArray(new String[sfCountries.size()]);
                }

                @Override
                public void onFail(String msg) {
                }
            });
        }
    }

    private void findView() {
        //Get UI
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        // The inner ListView of the pull-to-refresh widget; the adapter and the empty view attach
        // here, not to the wrapper.
        listView = mPullRefreshListView.getRefreshableView();

        imgCurrencyHKD = (Button) findViewById(R.id.imgCurrencyHKD);
        imgCurrencyUSD = (Button) findViewById(R.id.imgCurrencyUSD);
        imgCheckout = (Button) findViewById(R.id.imgCheckout);

        txtAllprice = (TextView) findViewById(R.id.txtAllprice);
        txtDeliveryFee = (TextView) findViewById(R.id.txtDeliveryFee);
        txtSupplierCharge = (TextView) findViewById(R.id.txtSupplierCharge);

        textCashCart = (TextView) findViewById(R.id.textCashCart);
        // The cash cart is the default selection when the view is built.
        textCashCart.setSelected(true);
        textPointCart = (TextView) findViewById(R.id.textPointCart);
    }

    private void setupView() {
        // The cart-type switcher row is hidden, even though its two tabs still get click listeners
        // below.
        findViewById(R.id.layoutCartType).setVisibility(View.GONE);

        textCashCart.setOnClickListener(mCartTypeListener);
        textPointCart.setOnClickListener(mCartTypeListener);

        listView.setEmptyView(txtNoData);
        // BOTH enables both gestures: pull-down reloads the cart, while pull-up only clears the
        // indicator after 500 ms, since there is no paging.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // network state 3 means no connection
                if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
                    mPullRefreshListView.onRefreshComplete();
                    SystemMethod.showNoNetwordToast(mContext);
                    return;
                }
                // Starts with a fresh shared list. The task ignores its parameters, so execute()
                // here and execute(0) in show() behave the same.
                DataManager.mCartProduct = new ArrayList<>();
                new GetDataTask().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, 500);
            }
        });

        // One progress dialog is shared by all tasks; each task's onPostExecute dismisses it on
        // the paths that finish.
        mDialog = DialogUtils.CreateProgressDialog(mContext, R.string.loading);

        MyClickListener mClickListener = new MyClickListener();
        imgCurrencyHKD.setOnClickListener(mClickListener);
        imgCurrencyUSD.setOnClickListener(mClickListener);
        // Only the button for the other currency is shown. With "hkd" active, the USD button is
        // visible, and tapping it switches the currency.
        if (DataManager.mShopCurrency.getCurrency().equals("hkd")) {
            imgCurrencyUSD.setVisibility(View.VISIBLE);
            imgCurrencyHKD.setVisibility(View.INVISIBLE);
        } else {
            imgCurrencyUSD.setVisibility(View.INVISIBLE);
            imgCurrencyHKD.setVisibility(View.VISIBLE);
        }

        imgCheckout.setOnClickListener(mClickListener);
    }

    /**
     * Makes the view visible and reloads the cart. With no network it only shows a toast and keeps
     * whatever the list already holds.
     */
    public void show() {
        this.setVisibility(View.VISIBLE);

        if (NetworkUtils.getNetWorkState(mContext) == NetworkUtils.NONE) {
            SystemMethod.showNoNetwordToast(mContext);
        } else {
            DataManager.mCartProduct = new ArrayList<>();
            new GetDataTask().execute(0);
            mDialog.show();
        }
    }

    //*********************************** Custom Methods ***********************************//

    private OnClickListener mCartTypeListener = new OnClickListener() {
        // ARGB colours: opaque orange for the selected tab, opaque black for the other.
        private final int ORANGE = 0xFFFF9800, BLACK = 0xFF000000;

        @Override
        public void onClick(View view) {

            if (view.getId() == textCashCart.getId()) {
                textCashCart.setTextColor(ORANGE);
                textCashCart.setSelected(true);
                textPointCart.setTextColor(BLACK);
                textPointCart.setSelected(false);
            } else {
                textCashCart.setTextColor(BLACK);
                textCashCart.setSelected(false);
                textPointCart.setTextColor(ORANGE);
                textPointCart.setSelected(true);
            }

            // Delivery details are dropped because fees and weight depend on the cart type. The
            // adapter filter then narrows the list to the chosen type.
            deliverInfo = null;
            if (mAdapter != null)
                mAdapter.getFilter().filter(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT);

            calculateTotal();
        }
    };

    private class GetDataTask extends AsyncTask<Integer, Void, List<CartProduct>> {
        @Override
        protected List<CartProduct> doInBackground(Integer... params) {

            // Guarantees a non-null, empty shared list before fetching, whichever path started the
            // task.
            if(DataManager.mCartProduct==null){
                DataManager.mCartProduct =new ArrayList<CartProduct>();
            }else{
                DataManager.mCartProduct.clear();
            }
            // Stays null for a guest; the helper receives it as is.
            String uid = null;
            if (UserKeeper.getClsUser(mContext) != null) {
                uid = UserKeeper.getLoginID(mContext);
            }

            // The cart is requested in the app's remote language and the current shop currency, so
            // prices follow a currency switch.
            return new ShopAPIHelper().getCartProducts(LanguageSetting.getRemoteLanguage(), DataManager.mShopCurrency.getCurrency(), uid);
        }

        @Override
        protected void onPostExecute(List<CartProduct> result) {

            // Ends the pull indicator on every outcome, including an empty or failed load.
            mPullRefreshListView.onRefreshComplete();
            if (result != null && result.size() > 0) {

                // The adapter holds this same list object, so refilling it in place keeps the
                // adapter and DataManager in step.
                DataManager.mCartProduct.clear();
                DataManager.mCartProduct.addAll(result);

                if (mAdapter == null) {
                    // Built lazily on the first non-empty result, with "hkd" passed as a literal.
                    // The filter is applied at once so only the selected cart type shows.
                    mAdapter = new ShopCartADT(mContext, DataManager.mCartProduct, "hkd", mFragment);
                    listView.setAdapter(mAdapter);
                    mAdapter.getFilter().filter(textCashCart.isSelected()?ShopCartADT.CART_TYPE_CASH:ShopCartADT.CART_TYPE_POINT);
                } else {
                    mAdapter.setData(DataManager.mCartProduct);
                    mAdapter.getFilter().filter(textCashCart.isSelected()?ShopCartADT.CART_TYPE_CASH:ShopCartADT.CART_TYPE_POINT);
                }
            } else {
                // A null or empty result counts as an empty cart. With no adapter yet, nothing is
                // bound and the list's empty view shows txtNoData.
                DataManager.mCartProduct.clear();

                if (mAdapter != null) {
                    mAdapter.setData(DataManager.mCartProduct);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // After each load the goods total is redrawn, and a fee task with no summary dialog
            // refreshes the fee labels and dismisses the progress dialog.
            calculateTotal();
            new GetExtraFeeTask().execute(0);
        }
    }

    /**
     * Formats the label + upper-case currency + amount with two decimals; for example, 12.5 in hkd
     * gives "…HKD12.50". Any exception, such as mAdapter still null, is swallowed and leaves the
     * label unchanged.
     */
    private void calculateTotal() {
        try {
            txtAllprice.setText(getResources().getString(R.string.shopTotalPrice) + DataManager.mShopCurrency.getCurrency().toUpperCase()
                    + String.format("%.2f", mAdapter.getCartTotalAmount(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT)));
        } catch (Exception e) {
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgCurrencyHKD:
                case R.id.imgCurrencyUSD:
                    // Toggles the shared currency, swaps which button is visible, then reloads
                    // through show(), because the server returns prices per currency.
                    DataManager.mShopCurrency.changeCurrency();
                    if (DataManager.mShopCurrency.getCurrency().equals("hkd")) {
                        imgCurrencyUSD.setVisibility(View.VISIBLE);
                        imgCurrencyHKD.setVisibility(View.INVISIBLE);
                    } else {
                        imgCurrencyHKD.setVisibility(View.VISIBLE);
                        imgCurrencyUSD.setVisibility(View.INVISIBLE);
                    }

                    AppLog.d("###########################################");
                    AppLog.d("MyClickListener");
                    show();
                    AppLog.d("###########################################");

                    break;


                case R.id.imgCheckout:
                    // if cart is empty
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        return;
                    }
                    // Stock is checked locally before the delivery dialog, so an out-of-stock cart
                    // never reaches the fee or checkout requests.
                    if (mAdapter.isProductsOutOfStock()) {
                        DialogUtils.showAlertDialog(mContext, mContext.getString(R.string.product_out_of_stock), null);
                    } else
                        showDeliverInformationDialog();
                    break;
            }
        }
    }

    /**
     * Sends the checkout for the selected cart type. On success the server returns a URL, which is
     * opened in a web view; no answer, "OPERATION_FAILED" or "overload" (any case) shows an error
     * instead.
     */
    private class CheckOutTask extends AsyncTask<Integer, Void, String> {
        /**
         * Captured when the task is built, so later changes to the outer deliverInfo field do not
         * affect a checkout in progress.
         */
        private DeliverInfo deliverInfo;

        public CheckOutTask(DeliverInfo deliverInfo) {
            this.deliverInfo = deliverInfo;
        }

        @Override
        protected String doInBackground(Integer... params) {

            String uid = null;
            if (UserKeeper.getClsUser(mContext) != null) {
                uid = UserKeeper.getLoginID(mContext);
            }

            ShopAPIHelper helper = new ShopAPIHelper();
            String currency = DataManager.mShopCurrency.getCurrency();
            // The second argument is true for the point cart.
            String result = helper.checkoutWithDeliverInfo(uid, !textCashCart.isSelected(), deliverInfo, currency);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (mDialog.isShowing())
                    mDialog.dismiss();

                // An empty string or the markers "OPERATION_FAILED" and "overload" (any case) show
                // the overload message; any other text is treated as the URL.
                if (result.isEmpty() || result.equalsIgnoreCase("OPERATION_FAILED") || result.equalsIgnoreCase("overload")) {
                    //show error dialog
                    DialogUtils.showAlertDialog(getContext(), R.string.overload_msg, new DialogUtils.AlertCallback() {
                        @Override
                        public void sure() {

                        }
                    });
                } else {
                    // Hides the cart fragment and adds the web view into R.id.lyFragment on the
                    // back stack, so Back returns to the cart. commitAllowingStateLoss lets the
                    // commit go through even if the activity state was already saved while the
                    // task ran.
                    FragmentTransaction transaction = mFragment.getFragmentManager().beginTransaction();
                    Log.v("abc", "Test:" + result);
                    Fragment fm = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Url", result);
                    bundle.putString("Title", mContext.getString(R.string.str_shop));
                    bundle.putInt("Type", WebViewFragment.TYPE_ONLINE_SHOP);
                    fm.setArguments(bundle);

                    transaction.hide(mFragment);
                    transaction.add(R.id.lyFragment, fm);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    private class GetExtraFeeTask extends AsyncTask<Integer, Void, ExtraFee> {

        /**
         * False for the refresh after a load; true only from onDeliverInfoConfirmed. True turns on
         * the error dialogs and the final summary dialog.
         */
        private boolean showPaymentFinalized = false;

        public GetExtraFeeTask() {
            this.showPaymentFinalized = false;
        }

        public GetExtraFeeTask(boolean showPaymentFinalized) {
            this.showPaymentFinalized = showPaymentFinalized;
        }

        @Override
        protected ExtraFee doInBackground(Integer... params) {
            String uid = null;
            if (UserKeeper.getClsUser(mContext) != null) {
                uid = UserKeeper.getLoginID(mContext);
            }

            ShopAPIHelper helper = new ShopAPIHelper();

            ExtraFee fee;
            // The cart type is read from the view on the background thread, at the time the task
            // runs.
            boolean isPointCart = !textCashCart.isSelected();
            // shipping method 1 is handled as self pick-up
            if (deliverInfo != null && deliverInfo.shippingMethod != 1) {
                AppLog.d("CURRENCY "+DataManager.mShopCurrency.getCurrency());
                AppLog.d("deliverInfo.getRegion() "+deliverInfo.getRegion());
                AppLog.d("deliverInfo.getShippingMethodName() "+deliverInfo.getShippingMethodName());
                fee = helper.getExtraFee(uid, deliverInfo.getRegion(), deliverInfo.getShippingMethodName(),
                        DataManager.mShopCurrency.getCurrency(),
                        String.valueOf(mAdapter.getCartTotalWeight(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT)),
                        isPointCart
                    );
            } else {
                fee = helper.getExtraFeeSelfPick(uid, DataManager.mShopCurrency.getCurrency(), isPointCart);
            }

            return fee;
        }

        @Override
        protected void onPostExecute(ExtraFee result) {
            // A null response only dismisses the progress dialog; the labels keep their old values
            // and no summary appears.
            if (result == null) {

                if (mDialog.isShowing())
                    mDialog.dismiss();
                return;
            }

            // Both fees default to 0, and a value that fails to parse leaves 0.
            double mSupplier_charge = 0, mDelivery_fee = 0;
            try {
                String delivery_fee = result.getDelivery_fee();

                // only show the error when checking out
                if (showPaymentFinalized) {
                    if (delivery_fee.equalsIgnoreCase("OPERATION_FAILED") || delivery_fee.equalsIgnoreCase("overload")) {
                        //show error dialog
                        DialogUtils.showAlertDialog(getContext(), R.string.overload_msg, new DialogUtils.AlertCallback() {
                            @Override
                            public void sure() {

                            }
                        });

                        if (mDialog.isShowing())
                            mDialog.dismiss();
                        return;
                    }
                }

                mDelivery_fee = Double.parseDouble(delivery_fee);
            } catch (Exception ignored) {
            }

            String supplier_charge = result.getSupplier_charge();
            // Same rule as the delivery fee: error markers abort only in checkout mode; otherwise
            // a failed parse leaves the charge at 0.
            if (showPaymentFinalized) {
                if (supplier_charge.equalsIgnoreCase("OPERATION_FAILED") || supplier_charge.equalsIgnoreCase("overload")) {
                    //show error dialog
                    DialogUtils.showAlertDialog(getContext(), R.string.overload_msg, new DialogUtils.AlertCallback() {
                        @Override
                        public void sure() {

                        }
                    });

                    if (mDialog.isShowing())
                        mDialog.dismiss();
                    return;
                }
            }

            try {
                mSupplier_charge = Double.parseDouble(supplier_charge);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each fee label is built as label text + upper-case currency + two-decimal amount,
            // the same format as the total.
            txtDeliveryFee.setText(getResources().getString(R.string.shopDeliveryFee) + DataManager.mShopCurrency.getCurrency().toUpperCase()
                    + String.format("%.2f", mDelivery_fee));
            txtSupplierCharge.setText(getResources().getString(R.string.shopSupplierCharge) + DataManager.mShopCurrency.getCurrency().toUpperCase()
                    + String.format("%.2f", mSupplier_charge));

            if (mDialog.isShowing())
                mDialog.dismiss();

            // calculate all price
            try {
                // The total label shows goods only; the fees appear on their own labels and are
                // added only to the summary total below.
                double AllPrice = mAdapter.getCartTotalAmount(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT);

                txtAllprice.setText(getResources().getString(R.string.shopTotalPrice) + DataManager.mShopCurrency.getCurrency().toUpperCase()
                        + String.format("%.2f", AllPrice));
            } catch (Exception e) {
            }

            // if checkout click
            if (showPaymentFinalized) {
                // The payable total is goods + delivery + supplier charge; for example, 100 + 30 +
                // 5.5 gives "135.50". The cart-type test is written inverted but picks the same
                // type as elsewhere.
                double totalPayment = mAdapter.getCartTotalAmount(!textCashCart.isSelected() ? ShopCartADT.CART_TYPE_POINT : ShopCartADT.CART_TYPE_CASH) + mDelivery_fee + mSupplier_charge;
                String totalPaymentString = String.format("%.2f", totalPayment);

                String deliverFeeString = String.format("%.2f", mDelivery_fee);
                String serviceChargeString = String.format("%.2f", mSupplier_charge);

                showPaymentFinalizedDialog(
                        getResources().getString(R.string.shopTotalPrice) + DataManager.mShopCurrency.getCurrency().toUpperCase() + totalPaymentString,
                        getResources().getString(R.string.shopDeliveryFee) + DataManager.mShopCurrency.getCurrency().toUpperCase() + deliverFeeString,
                        getResources().getString(R.string.shopSupplierCharge) + DataManager.mShopCurrency.getCurrency().toUpperCase() + serviceChargeString
                );
            }
        }
    }

    /**
     * Builds the checkout summary from a custom layout. The weight line comes from the adapter in
     * grams, and the three money strings arrive already formatted.
     */
    private void showPaymentFinalizedDialog(String totalAmount, String deliverFee, String serviceCharge) {

        // inflate popup
        View view = ((FragmentActivity) mContext).getLayoutInflater().inflate(R.layout.fragment_payment_finalized, null);
        // init popup
        ((TextView) view.findViewById(R.id.textTotalWeight)).setText(mContext.getString(R.string.deliver_total_weight) + " " + mAdapter.getCartTotalWeight(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT) + "g");
        ((TextView) view.findViewById(R.id.textDeliverFee)).setText(deliverFee);
        ((TextView) view.findViewById(R.id.textServiceCharge)).setText(serviceCharge);
        ((TextView) view.findViewById(R.id.textTotalAmount)).setText(totalAmount);

        // The points line is filled only for the point cart when the points are positive;
        // otherwise the layout's own text stays.
        int totalPoint = mAdapter.getTotalPoint();
        if (totalPoint > 0 && !textCashCart.isSelected()) {
            ((TextView) view.findViewById(R.id.textTotalPoint)).setText(" + " + totalPoint + "pts");
        }


        AlertDialog.Builder paymentFinialzedDialogBuilder = new AlertDialog.Builder(mContext);
        paymentFinialzedDialogBuilder
                //confirm
                .setPositiveButton(R.string.payment_finalized_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming shows progress, empties the local cart of the selected type,
                        // and flags the shared cart for refresh, all before the checkout request
                        // returns. The task receives the details confirmed in this round.
                        mDialog.show();
                        mAdapter.emptyCart(textCashCart.isSelected() ? ShopCartADT.CART_TYPE_CASH : ShopCartADT.CART_TYPE_POINT);
                        DataManager.refreshShoppingCart = true;
                        new CheckOutTask(deliverInfo).execute(0);
                    }
                })
                //back and modify
                .setNeutralButton(R.string.payment_finalized_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reopens the delivery dialog, which clears deliverInfo first, so the user
                        // starts the delivery step again.
                        showDeliverInformationDialog();
                    }
                })
                .setNegativeButton(R.string.payment_finalized_cancel, null)
                .setCancelable(false)
                .setView(view);

        // setCancelable(false) means only the three buttons close the dialog; Cancel has no
        // listener and just dismisses it.
        AlertDialog dialog = paymentFinialzedDialogBuilder.create();
        dialog.show();
    }

    private void showDeliverInformationDialog() {
        // Cleared before the hand-off, so setDeliverInfo always receives null here.
        deliverInfo = null;
        // show deliver information dialog
        PaymentConfirmFragment fragment = new PaymentConfirmFragment();
        fragment.setDeliverInfo(deliverInfo);
        fragment.setPaymentProgressListener(this);

        Bundle bundle = new Bundle();
        // Tells the delivery fragment whether this is the point cart, using the same flag as the
        // fee and checkout calls.
        bundle.putBoolean("ARG_IS_POINT_CART", !textCashCart.isSelected());
        fragment.setArguments(bundle);

        // Needs the context to be a FragmentActivity, because of the cast here and in
        // showPaymentFinalizedDialog.
        fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "PaymentConfirmFragment");
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }


    /**
     * Called by PaymentConfirmFragment when the user confirms delivery. It stores the details,
     * redraws the goods total, and starts the fee task in checkout mode, which ends in the summary
     * dialog.
     */
    @Override
    public void onDeliverInfoConfirmed(DeliverInfo deliverInfo) {
        Log.d("TEST", deliverInfo.toJson().toString());
        this.deliverInfo = deliverInfo;
        calculateTotal();

        mDialog.show();
        new GetExtraFeeTask(true).execute(0);
    }

}
