/*
 * Shows the shop's product grid and switches it between tabs, using either the older tab rows or
 * the newer category row depending on Configure.sIsNewShopCategory. Every tab tap goes through
 * ShopListener, which re-reads the shared currency from DataManager, highlights the tapped tab,
 * and calls a refresh method. That method stores viewMode and passes the mode and currency to
 * ShopGridView before calling show(). The popup opened from imgAdd either pushes a search fragment
 * or flips the currency and redraws the current tab. When launched with a product id,
 * ShopDetailAsync fetches that product off the UI thread and pushes a detail fragment over this
 * one.
 */
package com.fenrono.app.android.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.ShopActivity;
import com.fenrono.app.android.shopclass.ProductDetail;
import com.fenrono.app.android.shopclass.ShopCurrency;
import com.fenrono.app.android.shophelper.ShopAPIHelper;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.LeftMenuView;
import com.fenrono.app.android.view.ShopGridView;
import com.fenrono.app.android.view.TopBarView;

import sanvio.libs.util.DialogUtils;

public class ShopOneFragment extends Fragment {

    /**
     * Root of the inflated layout; findViews reads every child view from it, so it must be set
     * before findViews runs.
     */
    private View view;
    /**
     * Tab rows toggled by findViews and the tab handlers: among the refresh methods only
     * allRefresh shows linetitle2, and only the andox-and-box tab shows linetitle4.
     */
    private LinearLayout linetitle1,linetitle2,linetitle3,linetitle4;
    private ImageView imgAdd,img_menu,img_home;
    private TextView txttitle;
    private TextView txtSearch;
    private TextView txtCurrency;
    private Button btn_latest_product, btn_integral,btn_hot_chioce,
            btn_rebate,btn_all,btn_awc_products;
    private TextView txt_all,txt_souvenir,txt_andox,txt_sift_photo,txt_vocal_concert;
    private Button btn_awc_featured;
    private Button btn_andox_and_box;
    private Button btn_awc_collection_tc;
    private TextView btn_andox_and_box_recommend;
    private TextView btn_andox_and_box_all;

    private LeftMenuView mLeftMenuView;
    private ShopGridView shopGridView;
    private TopBarView topBarView1;

    private IndexOnClick indexOnClick;
    /**
     * Last mode sent to the grid, so the currency toggle can redraw the same tab. The older tabs
     * use 0 to 8 and the newer category tabs use 11, 12, 14, 15 and 16.
     */
    private int viewMode;
    /**
     * Local copy of the shop currency, compared against "hkd" and "usd". It is refreshed from
     * DataManager before each tab click and each time the popup opens.
     */
    private String currency;
    /**
     * Shared with ShopDetailAsync, which creates it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog progressDoalog;

    private FragmentManager fmanager;
    /**
     * Hold the most recently pushed search and detail fragments.
     */
    ShopSearchFragment ssf;
    ProductDetailFragment pdf;

    /**
     * Toggles the sliding menu owned by the host activity: it shows the content if the menu is
     * open, otherwise it opens the menu.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (mLeftMenuView.menu.isMenuShowing())
                mLeftMenuView.menu.showContent(true);
            else
                mLeftMenuView.menu.showMenu(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopone, container, false);
        // The cast requires the host activity to implement IFActivty, or a ClassCastException is
        // thrown here.
        mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();
        // The activity's fragment manager, used by the search push. The detail push in
        // ShopDetailAsync uses getFragmentManager instead.
        fmanager = getActivity().getSupportFragmentManager();
        shopGridView = (ShopGridView) view.findViewById(R.id.ShopLayout);
        // Gives the grid a reference back to this fragment.
        shopGridView.setFragment(this);
        indexOnClick = new IndexOnClick();
        // Default used when reading the shared currency throws. The shared ShopCurrency is created
        // if absent, so later reads in the popup and ShopListener find an object.
        currency = "hkd";
        if (DataManager.mShopCurrency == null) { DataManager.mShopCurrency = new ShopCurrency(); }
        try { currency = DataManager.mShopCurrency.getCurrency(); } catch (Exception ex) {}
        // findViews must run before setUpViews, because setUpViews attaches listeners to the views
        // it finds and then fires performClick on them.
        findViews();
        setUpViews();
        return view;
    }

    public void findViews(){
        btn_latest_product = (Button) view.findViewById(R.id.btn_latest_product);
        btn_integral = (Button) view.findViewById(R.id.btn_integral);
        btn_hot_chioce = (Button) view.findViewById(R.id.btn_hot_chioce);
        btn_rebate = (Button) view.findViewById(R.id.btn_rebate);
        btn_all = (Button) view.findViewById(R.id.btn_all);

        txt_all = (TextView)view. findViewById(R.id.txt_all);
        txt_souvenir = (TextView)view. findViewById(R.id.txt_souvenir);
        txt_andox = (TextView)view.findViewById(R.id.txt_andox);
        txt_sift_photo = (TextView)view.findViewById(R.id.txt_sift_photo);
        txt_vocal_concert = (TextView)view.findViewById(R.id.txt_vocal_concert);
        linetitle1 = (LinearLayout) view.findViewById(R.id.linetitle1);
        linetitle2 = (LinearLayout) view.findViewById(R.id.linetitle2);

        txttitle = (TextView) view.findViewById(R.id.txttitle);
        imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
        img_menu = (ImageView) view.findViewById(R.id.img_menu);
        img_home = (ImageView) view.findViewById(R.id.img_home);

        linetitle3 = (LinearLayout) view.findViewById(R.id.linetitle3);
        linetitle4 = (LinearLayout) view.findViewById(R.id.linetitle4);

        btn_awc_products = (Button) view.findViewById(R.id.btn_awc_products);
        btn_awc_featured = (Button) view.findViewById(R.id.btn_awc_featured);
        btn_andox_and_box = (Button) view.findViewById(R.id.btn_andox_and_box);
        btn_awc_collection_tc = (Button) view.findViewById(R.id.btn_awc_collection_tc);
        btn_andox_and_box_recommend = (TextView) view.findViewById(R.id.btn_andox_and_box_recommend);
        btn_andox_and_box_all = (TextView) view.findViewById(R.id.btn_andox_and_box_all);

        // Picks which set of tab rows is visible. setUpViews may override this when arguments are
        // present.
        if(Configure.sIsNewShopCategory){
            linetitle1.setVisibility(View.GONE);
            linetitle2.setVisibility(View.GONE);
            linetitle3.setVisibility(View.VISIBLE);
            linetitle4.setVisibility(View.GONE);
        }else{
            linetitle1.setVisibility(View.VISIBLE);
            linetitle2.setVisibility(View.VISIBLE);
            linetitle3.setVisibility(View.GONE);
            linetitle4.setVisibility(View.GONE);
        }
    }

    public void setUpViews(){
        txttitle.setText(getResources().getString(R.string.str_shopol));
        imgAdd.setOnClickListener(indexOnClick);
        img_menu.setOnClickListener(menuClickListener);
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        ShopListener shopListener = new ShopListener();
        btn_latest_product.setOnClickListener(shopListener);
        btn_integral.setOnClickListener(shopListener);
        btn_hot_chioce.setOnClickListener(shopListener);
        btn_rebate.setOnClickListener(shopListener);
        btn_all.setOnClickListener(shopListener);

        txt_all.setOnClickListener(shopListener);
        txt_souvenir.setOnClickListener(shopListener);
        txt_andox.setOnClickListener(shopListener);
        txt_sift_photo.setOnClickListener(shopListener);
        txt_vocal_concert.setOnClickListener(shopListener);

        btn_awc_products.setOnClickListener(shopListener);
        btn_awc_featured.setOnClickListener(shopListener);
        btn_andox_and_box.setOnClickListener(shopListener);
        btn_awc_collection_tc.setOnClickListener(shopListener);
        btn_andox_and_box_recommend.setOnClickListener(shopListener);
        btn_andox_and_box_all.setOnClickListener(shopListener);

        // The integral tab is hidden only for the NON_MEMBER_LOGINED status and shown for every
        // other login status.
        if (UserKeeper.GetLoginStatus(getActivity()) != UserKeeper.NON_MEMBER_LOGINED) {
            btn_integral.setVisibility(View.VISIBLE);
        } else {
            btn_integral.setVisibility(View.GONE);
        }

        if (getArguments() != null) {
            // A missing tab value and "shopNew" both open the latest tab. Any other unknown value
            // selects no tab, so the grid is not shown. When arguments are present, the old
            // categories are used and shown, whatever sIsNewShopCategory says.
            linetitle1.setVisibility(View.VISIBLE);
            linetitle3.setVisibility(View.GONE);
            // The default "0" makes a missing tab extra open the latest tab.
            String shop_section = getArguments().getString(ShopActivity.EXTRA_SELECTED_TAB, "0");
            if (shop_section.equalsIgnoreCase("0")) btn_latest_product.performClick();
            else if (shop_section.equalsIgnoreCase("shopNew")) btn_latest_product.performClick();
            else if (shop_section.equalsIgnoreCase("shopHot")) btn_hot_chioce.performClick();
            else if (shop_section.equalsIgnoreCase("shopRebate")) btn_rebate.performClick();
            else if (shop_section.equalsIgnoreCase("shopIntegral")) btn_integral.performClick();
            else if (shop_section.equalsIgnoreCase("shopAll")) btn_all.performClick();
            // The product detail is fetched after the tab is chosen, so the grid sits underneath
            // the detail screen. A null or empty id skips the fetch.
            String product_id = getArguments().getString(ShopActivity.EXTRA_PRODUCT_ID);
            if (!TextUtils.isEmpty(product_id)) new ShopDetailAsync(product_id).execute();
        } else {
            // With no arguments, the first tab of whichever layout findViews made visible is
            // opened.
            if(Configure.sIsNewShopCategory){
                btn_awc_products.performClick();
            }else{
                btn_latest_product.performClick();
            }
        }
    }

    /**
     * Each refresh method stores the mode, passes it and the current currency to the grid, then
     * calls show(). The four single-list tabs hide linetitle2, so leaving the "all" tab collapses
     * its sub-tab row.
     */
    public void latestProductRefresh() {
        viewMode = 0;
        linetitle2.setVisibility(View.GONE);
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void integralRefresh() {
        viewMode = 1;
        linetitle2.setVisibility(View.GONE);
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void hotChioceRefresh() {
        viewMode = 2;
        linetitle2.setVisibility(View.GONE);
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void rebateRefresh() {
        viewMode = 3;
        linetitle2.setVisibility(View.GONE);
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    /**
     * The only refresh method that shows linetitle2, the sub-tab row that belongs to the "all"
     * tab.
     */
    public void allRefresh() {
        viewMode = 4;
        linetitle2.setVisibility(View.VISIBLE);
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    /**
     * The four sub-tab refreshes leave row visibility alone, because they are reached only from
     * the already visible linetitle2.
     */
    public void allSouvRefresh() {
        viewMode = 5;
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void allAndoxRefresh() {
        viewMode = 6;
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void allPhotoRefresh() {
        viewMode = 7;
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    public void allConcertRefresh() {
        viewMode = 8;
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    /**
     * Generic refresh used by the newer category tabs. It does not change any row's visibility, so
     * callers set linetitle4 themselves.
     */
    public void refeshProducts(int mode) {
        viewMode =mode;
        shopGridView.setViewMode(viewMode);
        shopGridView.setCurrency(currency);
        shopGridView.show();
    }

    /**
     * Resets every top-level tab in both layouts to black, so the handler's following orange call
     * leaves just one tab highlighted.
     */
    public void clearLine1() {
        btn_latest_product.setTextColor(getResources().getColor(R.color.black));
        btn_integral.setTextColor(getResources().getColor(R.color.black));
        btn_hot_chioce.setTextColor(getResources().getColor(R.color.black));
        btn_rebate.setTextColor(getResources().getColor(R.color.black));
        btn_all.setTextColor(getResources().getColor(R.color.black));

        btn_awc_products.setTextColor(getResources().getColor(R.color.black));
        btn_awc_featured.setTextColor(getResources().getColor(R.color.black));
        btn_andox_and_box.setTextColor(getResources().getColor(R.color.black));
        btn_awc_collection_tc.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Resets the sub-tabs of both sub-rows (linetitle2 and the andox-and-box row) to black.
     */
    public void clearLine2() {
        txt_all.setTextColor(getResources().getColor(R.color.black));
        txt_souvenir.setTextColor(getResources().getColor(R.color.black));
        txt_andox.setTextColor(getResources().getColor(R.color.black));
        txt_sift_photo.setTextColor(getResources().getColor(R.color.black));
        txt_vocal_concert.setTextColor(getResources().getColor(R.color.black));
        btn_andox_and_box_recommend.setTextColor(getResources().getColor(R.color.black));
        btn_andox_and_box_all.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Builds a fresh popup on each tap. The fourth constructor argument makes it focusable.
     */
    private void showPopupWindow(final View anchor) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popshop, null);
        final PopupWindow popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,
        true);
        popupWindow.setTouchable(true);
        // Only logs the touch; returning false lets the popup handle the event normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popshop", "onTouch : ");
                return false;
            }
        });
        txtSearch = (TextView)popView.findViewById(R.id.txtSearch);
        // Closes the popup, hides this fragment and adds the search fragment into lyFragment with
        // the current currency. The back stack entry lets Back remove it and show this fragment
        // again. commitAllowingStateLoss avoids the exception thrown when state is already saved,
        // though the transaction can then be lost on restore.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FragmentTransaction ft = fmanager.beginTransaction();
                ssf = new ShopSearchFragment (currency);
                ft.hide(ShopOneFragment.this);
                ft.add(R.id.lyFragment,ssf);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });
        txtCurrency = (TextView)popView.findViewById(R.id.txtCurrency);
        // Underlines the currency link by adding the underline flag to the existing paint flags.
        txtCurrency.setPaintFlags(txtCurrency.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The detail and cart screens flip only DataManager, so the local field is read from it
        // first; the toggle below then flips both from the same value.
        currency = DataManager.mShopCurrency.getCurrency();
        // The label names the currency a tap will switch to: with "hkd" it shows the USD string,
        // and otherwise the HKD string.
        if (currency.equals("hkd")) { txtCurrency.setText(getResources().getString(R.string.shopCurrencyUSD)); }
        else { txtCurrency.setText(getResources().getString(R.string.shopCurrencyHKD)); }
        txtCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared ShopCurrency and sets the local field to the opposite value, so
                // both stay in step. It then redraws the grid with the unchanged viewMode. If
                // currency is neither value, nothing changes except that the popup closes.
                if (currency.equals("hkd")) {
                    DataManager.mShopCurrency.changeCurrency();
                    currency = "usd";
                    txtCurrency.setText(getResources().getString(R.string.shopCurrencyHKD));
                    shopGridView.setViewMode(viewMode);
                    shopGridView.setCurrency(currency);
                    shopGridView.show();
                } else if (currency.equals("usd")) {
                    DataManager.mShopCurrency.changeCurrency();
                    currency = "hkd";
                    txtCurrency.setText(getResources().getString(R.string.shopCurrencyUSD));
                    shopGridView.setViewMode(viewMode);
                    shopGridView.setCurrency(currency);
                    shopGridView.show();
                }
                popupWindow.dismiss();
            }
        });
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Anchored below the tapped view, which is imgAdd.
        popupWindow.showAsDropDown(anchor);

    }

    /**
     * Used inside ShopDetailAsync, where this refers to the task and not the fragment.
     */
    public Fragment getMe(){ return this; }

    /**
     * Handles only imgAdd; any other view id is ignored.
     */
    class IndexOnClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgAdd) { showPopupWindow(v); }
        }
    }

    /**
     * onPreExecute runs on the UI thread to show the dialog and pick a language code.
     * doInBackground fetches the product, and onPostExecute pushes the detail screen. The product
     * id comes from the constructor, and execute is called with no arguments.
     */
    private class ShopDetailAsync extends AsyncTask<String, Void, ProductDetail> {
        String product_id;
        String currentLanguage;
        /**
         * Display names are compared with LanguageSetting.getCurLanguage(); the two-letter codes
         * below are what is sent to the API.
         */
        private final String text_English = "English";
        private final String text_Chinese = "繁體中文";
        private final String text_S_Chinese = "简体中文";
        private final String text_Japanese = "日本語";
        public final String lang_english = "en";
        public final String lang_traditional_chinese = "tc";
        public final String lang_simplified_chinese = "sc";
        public final String lang_japaness = "jp";

        public ShopDetailAsync(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected void onPreExecute() {
            progressDoalog = DialogUtils.CreateProgressDialog(getContext(), R.string.loading);
            progressDoalog.show();
            // Maps the current language name to an API code. For example "English" gives "en", and
            // any name not listed falls back to "tc".
            currentLanguage = LanguageSetting.getCurLanguage();
            if(currentLanguage.equals(text_English)) {
                currentLanguage = lang_english;
            } else if(currentLanguage.equals(text_Chinese)) {
                currentLanguage = lang_traditional_chinese;
            } else if(currentLanguage.equals(text_S_Chinese)) {
                currentLanguage = lang_simplified_chinese;
            } else if(currentLanguage.equals(text_Japanese)) {
                currentLanguage = lang_japaness;
            } else {
                currentLanguage = lang_traditional_chinese;
            }
        }

        @Override
        protected ProductDetail doInBackground(String... arg0) {
            ShopAPIHelper helper = new ShopAPIHelper();
            // Reads the shared currency at fetch time, on the background thread.
            return helper.getProductDetail(product_id, currentLanguage, DataManager.mShopCurrency.getCurrency());
        }

        @Override
        protected void onPostExecute(ProductDetail result) {
            // If the fragment was detached while loading, it returns before touching resources or
            // the fragment manager.
            if (!isAdded()) return;
            if (progressDoalog.isShowing()) progressDoalog.dismiss();
            // A null result closes the dialog and pushes nothing.
            if(result != null) {
                FragmentManager fmanager = getFragmentManager();
                FragmentTransaction ft = fmanager.beginTransaction();
                String display_price = null;
                // The price is shown only when it parses to a number above zero. For example "hkd"
                // with "120" gives "HKD120". Zero, a negative value, or text that does not parse
                // leaves display_price null.
                try {
                    if (Double.parseDouble(result.getNon_member_price()) > 0)
                        display_price = currency.toUpperCase() + result.getNon_member_price();
                } catch (Exception ex) { display_price = null; }
                // The second constructor argument is 1 only when viewMode is 9, and 0 otherwise.
                if (viewMode == 9) { pdf = new ProductDetailFragment(this.product_id, 1, display_price); }
                else { pdf = new ProductDetailFragment(this.product_id, 0, display_price); }
                // Same push as the search screen: this fragment is hidden and the detail fragment
                // is added to lyFragment with a back stack entry.
                ft.hide(getMe());
                ft.add(R.id.lyFragment,pdf);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }

    }

    /**
     * One listener serves all tabs and sub-tabs and dispatches on the view id. Top-level tabs
     * clear row one, and sub-tabs clear only row two.
     */
    public class ShopListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The detail and cart screens flip only DataManager, so every tab reads it first.
            currency = DataManager.mShopCurrency.getCurrency();
            switch (v.getId()){
                case R.id.btn_latest_product:
                    clearLine1();
                    btn_latest_product.setTextColor(getResources().getColor(R.color.orange));
                    latestProductRefresh();
                    break;
                case R.id.btn_integral:
                    clearLine1();
                    btn_integral.setTextColor(getResources().getColor(R.color.orange));
                    integralRefresh();
                    break;
                case R.id.btn_hot_chioce:
                    clearLine1();
                    btn_hot_chioce.setTextColor(getResources().getColor(R.color.orange));
                    hotChioceRefresh();
                    break;
                case R.id.btn_rebate:
                    clearLine1();
                    btn_rebate.setTextColor(getResources().getColor(R.color.orange));
                    rebateRefresh();
                    break;
                // btn_all and txt_all do the same work and both turn orange, because they stand
                // for the same "all" selection in two rows.
                case R.id.btn_all:
                    clearLine1();
                    clearLine2();
                    btn_all.setTextColor(getResources().getColor(R.color.orange));
                    txt_all.setTextColor(getResources().getColor(R.color.orange));
                    allRefresh();
                    break;
                case R.id.txt_all:
                    clearLine1();
                    clearLine2();
                    btn_all.setTextColor(getResources().getColor(R.color.orange));
                    txt_all.setTextColor(getResources().getColor(R.color.orange));
                    allRefresh();
                    break;
                // Only row two is cleared, so btn_all stays highlighted while a category of "all"
                // is selected.
                case R.id.txt_souvenir:
                    clearLine2();
                    txt_souvenir.setTextColor(getResources().getColor(R.color.orange));
                    allSouvRefresh();
                    break;
                case R.id.txt_andox:
                    clearLine2();
                    txt_andox.setTextColor(getResources().getColor(R.color.orange));
                    allAndoxRefresh();
                    break;
                case R.id.txt_sift_photo:
                    clearLine2();
                    txt_sift_photo.setTextColor(getResources().getColor(R.color.orange));
                    allPhotoRefresh();
                    break;
                case R.id.txt_vocal_concert:
                    clearLine2();
                    txt_vocal_concert.setTextColor(getResources().getColor(R.color.orange));
                    allConcertRefresh();
                    break;
                // Newer category tabs clear both rows, hide the andox-and-box sub-row and load
                // their own mode.
                case R.id.btn_awc_products:
                    clearLine1();
                    clearLine2();
                    btn_awc_products.setTextColor(getResources().getColor(R.color.orange));

                    linetitle4.setVisibility(View.GONE);
                    refeshProducts(11);
                    break;
                case R.id.btn_awc_featured:
                    clearLine1();
                    clearLine2();
                    btn_awc_featured.setTextColor(getResources().getColor(R.color.orange));

                    linetitle4.setVisibility(View.GONE);
                    refeshProducts(12);
                    break;
                // Opening this tab also highlights the recommend sub-tab, shows its sub-row and
                // loads mode 15, which is the same mode the recommend sub-tab uses.
                case R.id.btn_andox_and_box:
                    clearLine1();
                    clearLine2();
                    btn_andox_and_box.setTextColor(getResources().getColor(R.color.orange));
                    btn_andox_and_box_recommend.setTextColor(getResources().getColor(R.color.orange));

                    linetitle4.setVisibility(View.VISIBLE);
                    refeshProducts(15);
                    break;
                case R.id.btn_awc_collection_tc:
                    clearLine1();
                    clearLine2();
                    btn_awc_collection_tc.setTextColor(getResources().getColor(R.color.orange));

                    linetitle4.setVisibility(View.GONE);
                    refeshProducts(14);
                    break;
                // The andox-and-box sub-tabs clear only row two, so btn_andox_and_box stays
                // highlighted. Recommend loads mode 15 and all loads mode 16.
                case R.id.btn_andox_and_box_recommend:
                    clearLine2();
                    btn_andox_and_box_recommend.setTextColor(getResources().getColor(R.color.orange));

                    refeshProducts(15);
                    break;
                case R.id.btn_andox_and_box_all:
                    clearLine2();
                    btn_andox_and_box_all.setTextColor(getResources().getColor(R.color.orange));

                    refeshProducts(16);
                    break;
                default:
                    break;
            }
        }
    }
}
