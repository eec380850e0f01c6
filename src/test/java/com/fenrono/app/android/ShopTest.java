/*
 * Robolectric tests that drive the shop screen from the app's start through categories, search,
 * currency, product detail, collection, cart, checkout and order history. Each test checks both
 * the visible widgets and what the test server recorded, either the request lines it received or
 * the rows in its shop data. openShop (or openCart, which calls it) sets the shopController and
 * shop fields and waits until a product grid has loaded. current(), grid() and cell() then read
 * the visible fragment through that activity, so they need openShop first and must see shop
 * reassigned after every recreate. The shop currency lives in a static on DataManager and outlives
 * a test, so hkd() runs before each test to put it back to HKD.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.fragment.OrderHistoryFragment;
import com.fenrono.app.android.fragment.ProductDetailFragment;
import com.fenrono.app.android.fragment.ShopOneFragment;
import com.fenrono.app.android.fragment.ShopSearchFragment;
import com.fenrono.app.android.fragment.ShopThreeFragment;
import com.fenrono.app.android.fragment.ShopTwoFragment;
import com.fenrono.app.android.fragment.WebViewFragment;
import com.fenrono.app.android.shophelper.ShopPhotoViewerActivity;
import com.fenrono.app.android.unit.DataManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The online shop from the app's start: categories, search, currency, detail, collection, cart and checkout. */
public class ShopTest extends AppTestBase {
    /**
     * Used only to resolve string resources, so each expected message and label is compared with
     * the app's own text rather than a hard-coded copy.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can call recreate(); the activity it returns replaces the one held in shop.
     */
    private ActivityController<ShopActivity> shopController;
    private ShopActivity shop;

    /**
     * Runs before each test. Nothing changes when no currency object exists yet or when it is not
     * already "usd"; only a USD shop is switched back.
     */
    @Before
    public void hkd() {
        // the shop currency is a process static: every test starts in HKD
        if (DataManager.mShopCurrency != null && "usd".equals(DataManager.mShopCurrency.getCurrency())) DataManager.mShopCurrency.changeCurrency();
    }

    // ------------------------------------------------------------------ grid

    @Test
    public void shopTabOpensNewCategoriesAndEachTabLoadsItsGrid() {
        openShop(null);
        Fragment f = current();
        assertTrue(f instanceof ShopOneFragment);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.linetitle3).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.linetitle1).getVisibility());
        // requested() needs all three fragments inside the same request line, so the category, the
        // product type and the HKD currency must arrive together in one call.
        assertTrue(requested("at=get_product_by_cat", "type=os_awc_products", "c=hkd"));
        assertEquals(3, grid().getAdapter().getCount()); // 101, 102, 108 (109 is a draft)

        // a cell: name, struck regular price then the price, badge, no points
        View cell = cell(0);
        // cell() asks the adapter for a fresh view at that position, so the checks see the bound
        // data even when the GridView has laid out no children.
        assertEquals("2024 演唱會 T 恤", text(cell, R.id.txt_productname));
        assertEquals("HKD200", text(cell, R.id.txt_productprice));
        // The strike-through flag is on the view holding the higher HKD200, while
        // txt_productregprice carries the HKD180 that is actually charged.
        assertTrue((((TextView) cell.findViewById(R.id.txt_productprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("HKD180", text(cell, R.id.txt_productregprice));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.imageNew).getVisibility());
        // The non-member price HKD220 is shown next to the struck and the charged prices.
        assertEquals("HKD220", text(cell, R.id.textNonMemberPrice));
        // Only the third cell has a points label; the first cell's view is not checked for it.
        assertEquals("+ 50pts", text(cell(2), R.id.txt_productpoint));

        // click() only drains the main looper, so the new category's request and grid are awaited
        // below rather than asserted at once.
        click(f.getView().findViewById(R.id.btn_andox_and_box));
        waitUntil(() -> requested("type=os_andox_and_box_recommend"));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.linetitle4).getVisibility());
        // Both conditions are needed: the count of 1 alone could match before the new rows are
        // bound, and the name confirms the grid now shows this category.
        waitUntil(() -> grid().getAdapter().getCount() == 1 && "Andox 馬克杯".equals(text(cell(0), R.id.txt_productname)));

        // pull down: the same category again
        int before = count("type=os_andox_and_box_recommend");
        // gridView1 is the pull-to-refresh wrapper, which receives the touch events; grid()
        // unwraps the GridView inside it.
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) f.getView().findViewById(R.id.gridView1);
        pullDown(pull);
        waitUntil(() -> count("type=os_andox_and_box_recommend") > before && grid().getAdapter().getCount() == 1);
    }

    @Test
    public void pushTabOpensTheOldCategorySet() {
        // A non-null tab makes openShop build the intent with EXTRA_SELECTED_TAB directly, in
        // place of tapping the shop tab on the main screen.
        openShop("shopHot");
        Fragment f = current();
        assertTrue(requested("at=get_hot_product"));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.linetitle1).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.linetitle3).getVisibility());
        assertEquals(4, grid().getAdapter().getCount()); // sold >= 100: 104, 102, 103, 108
        // After "all" is tapped, the title row changes to linetitle2 and the grid grows to eight
        // products.
        click(f.getView().findViewById(R.id.btn_all));
        waitUntil(() -> requested("at=get_all_product", "type=os_all"));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.linetitle2).getVisibility());
        waitUntil(() -> grid().getAdapter().getCount() == 8);
    }

    // ------------------------------------------------------------------ search and currency

    @Test
    public void searchFindsProductsAndAnEmptyKeywordIsRefused() {
        openShop(null);
        // imgAdd opens a popup window; popupView() reads its views from the latest popup the
        // application shadow recorded.
        click(current().getView().findViewById(R.id.imgAdd));
        click(popupView(R.id.txtSearch));
        Fragment search = current();
        assertTrue(search instanceof ShopSearchFragment);

        // With an empty keyword, an alert appears and no search request goes out; both halves are
        // checked.
        click(search.getView().findViewById(R.id.imgSearch));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(app.getString(R.string.shopMissingKeyword), shadowOf(alert).getMessage().toString());
        assertFalse(requested("at=search_product"));

        ((EditText) search.getView().findViewById(R.id.txtKeyword)).setText("andox");
        // The same button with a keyword now sends a request whose line carries keyword=andox.
        click(search.getView().findViewById(R.id.imgSearch));
        waitUntil(() -> requested("at=search_product", "keyword=andox"));
        GridView g = grid(search);
        // The GridView is taken once from the search fragment; its adapter stays null until the
        // first results arrive, hence the null check.
        waitUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == 2);
    }

    @Test
    public void searchComesBackInItsCurrencyWhenTheShopIsRecreated() {
        openShop(null);
        click(current().getView().findViewById(R.id.imgAdd));
        click(popupView(R.id.txtSearch));
        // recreate() returns a new activity instance; shop must be replaced so current() reads the
        // new fragment manager and finds the restored search fragment.
        shop = shopController.recreate().get();
        Fragment search = current();
        assertTrue(search instanceof ShopSearchFragment);
        ((EditText) search.getView().findViewById(R.id.txtKeyword)).setText("andox");
        click(search.getView().findViewById(R.id.imgSearch));
        // After the activity is rebuilt, the search request must still carry c=hkd alongside the
        // keyword.
        waitUntil(() -> requested("at=search_product", "c=hkd", "keyword=andox"));
    }

    @Test
    public void currencySwitchReloadsGridInUsd() {
        openShop(null);
        click(current().getView().findViewById(R.id.imgAdd));
        // While the shop is in HKD, the popup's currency entry is labelled with USD, the currency
        // a tap switches to.
        TextView cur = (TextView) popupView(R.id.txtCurrency);
        assertEquals(app.getString(R.string.shopCurrencyUSD), cur.getText().toString());
        click(cur);
        waitUntil(() -> requested("type=os_awc_products", "c=usd"));
        // The first cell's charged price is now HKD's counterpart in USD, USD23, read from
        // txt_productregprice.
        waitUntil(() -> "USD23".equals(text(cell(0), R.id.txt_productregprice)));
        // The switch is stored in the static currency object, which is why hkd() resets it before
        // the next test.
        assertEquals("usd", DataManager.mShopCurrency.getCurrency());
    }

    @Test
    public void aTabTappedAfterTheDetailSwitchedToUsdLoadsInUsd() {
        openShop(null);
        // openDetail(1) waits until the detail shows a non-empty product name before returning.
        View v = openDetail(1).getView();
        click(v.findViewById(R.id.imgBuyCoinUSD));
        waitUntil(() -> requested("at=get_product_detail", "c=usd"));
        // img_menu leaves the detail for the category grid.
        click(v.findViewById(R.id.img_menu));
        waitUntil(() -> current() instanceof ShopOneFragment);
        click(current().getView().findViewById(R.id.btn_awc_featured));
        waitUntil(() -> requested("type=os_awc_featured"));
        // Checked after the wait so the line that carries type=os_awc_featured is also the one
        // that must hold c=usd.
        assertTrue(requested("type=os_awc_featured", "c=usd"));
    }

    // ------------------------------------------------------------------ detail

    @Test
    public void detailAddsAndRemovesCartAndCollectionAndOpensThePhotoViewer() {
        login("A12345", "pass1234");
        openShop(null);
        ProductDetailFragment d = openDetail(1); // 102, stock 3
        View v = d.getView();
        // "lang=" matches whatever value follows it, an empty one included; only the parameter's
        // presence is checked.
        assertTrue(requested("at=get_product_detail", "pid=102", "lang=", "c=hkd"));
        assertEquals("官方螢光棒", text(v, R.id.product_name));
        assertEquals("AWC-LS01", text(v, R.id.product_id));
        assertEquals("180g", text(v, R.id.product_weight));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgAddToCart).getVisibility());

        click(v.findViewById(R.id.imgAddToCart));
        // Success is judged by the latest toast text, then confirmed against the server's carts
        // table; rowFor returns null when no row matches.
        waitUntil(() -> app.getString(R.string.dialog_add_to_cart_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowFor("carts", "A12345", "102") != null);
        click(v.findViewById(R.id.imgRemoveFromCart));
        waitUntil(() -> app.getString(R.string.dialog_cancel_add_to_cart_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowFor("carts", "A12345", "102") == null);

        // The collection buttons swap like the cart ones: after adding, the remove button is
        // visible.
        click(v.findViewById(R.id.imgAddToCollection));
        waitUntil(() -> app.getString(R.string.dialog_bookmark_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowFor("bookmarks", "A12345", "102") != null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgRemoveFromCollection).getVisibility());
        click(v.findViewById(R.id.imgRemoveFromCollection));
        waitUntil(() -> app.getString(R.string.dialog_cancel_bookmark_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowFor("bookmarks", "A12345", "102") == null);

        // currency button: the detail again in USD
        click(v.findViewById(R.id.imgBuyCoinUSD));
        // The same product is requested again, now with c=usd in that request line.
        waitUntil(() -> requested("at=get_product_detail", "pid=102", "c=usd"));

        ViewPager pager = (ViewPager) v.findViewById(R.id.product_detail_view_pager);
        // Two images in the pager give two URLs in the viewer's intent below.
        assertEquals(2, pager.getAdapter().getCount());
        // The first page view is clicked directly; nextStarted(shop) then returns the intent the
        // shop activity started.
        click(pager.getChildAt(0));
        Intent photo = nextStarted(shop);
        assertEquals(ShopPhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(2, photo.getStringArrayExtra("imageUrl").length);
    }

    @Test
    public void aProductLinkOpensItsDetailWhenTheShopIsRecreatedWhileTheDetailLoads() {
        MainActivity main = startApp();
        // The product id extra makes the shop open straight on that product's detail.
        Intent intent = new Intent(main, ShopActivity.class).putExtra(ShopActivity.EXTRA_PRODUCT_ID, "102");
        // the background loads finish only after the shop is recreated
        List<Runnable> loading = new ArrayList<>();
        // Background tasks started while the shop is set up are queued here instead of run, so
        // their results can only arrive after the recreate.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        shopController = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        shop = shopController.recreate().get();
        // Tasks started from now on run at once on submission.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The held tasks run now, after the first activity has been replaced; the detail must
        // still appear in the recreated activity.
        loading.forEach(Runnable::run);
        waitUntil(() -> current() instanceof ProductDetailFragment && "官方螢光棒".equals(text(current().getView(), R.id.product_name)));
    }

    @Test
    public void detailAsksAGuestToLogInBeforeAddingToTheCart() {
        openShop(null);
        ProductDetailFragment d = openDetail(0);
        click(d.getView().findViewById(R.id.imgAddToCart));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // A guest gets a login prompt: its message and positive button label are checked, and no
        // add_to_cart request is sent.
        assertEquals(shop.getString(R.string.shopLoginCheck), shadowOf(login).getMessage().toString());
        assertEquals(shop.getString(R.string.str_login), login.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(requested("at=add_to_cart"));
    }

    @Test
    public void detailComesBackWithTheSameProductWhenTheShopIsRecreated() {
        openShop(null);
        View before = openDetail(1).getView(); // 102
        // The non-member price is read before the recreate and must be the same afterwards.
        String nonMemberPrice = text(before, R.id.textNonMemberPrice);
        shop = shopController.recreate().get();
        // Waiting for the product name of 102 proves the recreated detail shows the same product
        // rather than a default.
        waitUntil(() -> current() instanceof ProductDetailFragment && "官方螢光棒".equals(text(current().getView(), R.id.product_name)));
        View v = current().getView();
        assertEquals(nonMemberPrice, text(v, R.id.textNonMemberPrice));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgAddToCart).getVisibility());
    }

    // ------------------------------------------------------------------ collection

    @Test
    public void collectionShowsTheMembersBookmarksAndARemovalInTheDetailEmptiesIt() {
        login("A12345", "pass1234");
        openShop(null);
        // lyCollected opens the collection; the wait needs a non-empty grid, so the member must
        // have at least one bookmark.
        click(shop.findViewById(R.id.lyCollected));
        waitUntil(() -> current() instanceof ShopTwoFragment && grid() != null && grid().getAdapter() != null
                && grid().getAdapter().getCount() > 0);
        Fragment collection = current();
        // The bookmark list is requested in HKD for the logged-in member.
        assertTrue(requested("at=get_bookmark_list", "c=hkd", "loginid=A12345"));
        assertEquals(1, grid().getAdapter().getCount()); // 103 only
        assertEquals("2024 寫真集", text(cell(0), R.id.txt_productname));
        assertEquals("HKD320", text(cell(0), R.id.txt_productregprice));

        // a tap opens the detail with the collection bar: remove, not add
        View v = openDetail(0).getView();
        // Opened from the collection, the detail requests product 103, the single bookmarked item.
        assertTrue(requested("at=get_product_detail", "pid=103"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgRemoveFromCollection).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.imgAddToCollection).getVisibility());
        click(v.findViewById(R.id.imgRemoveFromCollection));
        waitUntil(() -> app.getString(R.string.dialog_cancel_bookmark_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowFor("bookmarks", "A12345", "103") == null);
        // After removal the add button returns, so the bar toggles both ways.
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgAddToCollection).getVisibility());

        // back: the collection loads again and is empty
        click(v.findViewById(R.id.img_menu));
        // Two bookmark-list requests: the first on opening, the second on returning from the
        // detail, which now yields an empty grid.
        waitUntil(() -> current() == collection && count("at=get_bookmark_list") == 2 && grid().getAdapter().getCount() == 0);
        // An empty collection shows the txtNoData view.
        assertEquals(View.VISIBLE, collection.getView().findViewById(R.id.txtNoData).getVisibility());
    }

    // ------------------------------------------------------------------ cart and checkout

    @Test
    public void cartShowsTotalsAndFeesAndAQuantityChangeReachesTheServer() {
        login("A12345", "pass1234");
        // openCart logs nothing in itself; the member was logged in just above, and openCart opens
        // the shop from the main screen.
        ShopThreeFragment cart = openCart();
        View v = cart.getView();
        // show_cart carries the language, currency and login id in one request line.
        assertTrue(requested("at=show_cart", "lang=", "c=hkd", "loginid=A12345"));
        assertEquals(app.getString(R.string.shopTotalPrice) + "HKD360.00", text(v, R.id.txtAllprice));
        waitUntil(() -> requested("at=get_extra_fee"));
        // The supplier charge appears only after the extra-fee request answers, so both are
        // awaited.
        waitUntil(() -> (app.getString(R.string.shopSupplierCharge) + "HKD10.80").equals(text(v, R.id.txtSupplierCharge)));

        ListView list = cartList(v);
        // The row view is built from the cart's own adapter; tapping its quantity field opens the
        // quantity dialog.
        View row = cartRows(v).getView(0, null, list);
        click(row.findViewById(R.id.txt_productqty));
        AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's layout gives no id to use, so the first EditText in its view tree is taken.
        EditText input = findEditText(q.getWindow().getDecorView());
        input.setText("3");
        q.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> requested("at=update_cart"));
        // 540.00 equals 3 × 180.00, the price shown for product 101 in the grid, after the
        // quantity update.
        waitUntil(() -> (app.getString(R.string.shopTotalPrice) + "HKD540.00").equals(text(v, R.id.txtAllprice)));
        // The server's cart row for 101 now stores the quantity 3.
        assertEquals(3, rowFor("carts", "A12345", "101").get("quantity").getAsInt());

        // The cart's own USD button reloads the cart with c=usd.
        click(v.findViewById(R.id.imgCurrencyUSD));
        waitUntil(() -> requested("at=show_cart", "c=usd"));
    }

    @Test
    public void checkoutChecksTheDeliveryFormAndStoresAnUnpaidOrder() {
        login("A12345", "pass1234");
        ShopThreeFragment cart = openCart();
        // The checkout is tapped only after the static country list has been filled.
        waitUntil(() -> DataManager.mCountryList != null);
        click(cart.getView().findViewById(R.id.imgCheckout));
        // The checkout form is a DialogFragment found by its tag; its dialog is an AlertDialog
        // with the OK button tested below.
        DialogFragment form = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("PaymentConfirmFragment");
        assertNotNull(form);
        AlertDialog dialog = (AlertDialog) form.getDialog();
        // self pick-up first: the confirm box must be ticked
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the refusal toast be shown before it is read.
        idle();
        assertEquals(app.getString(R.string.error_payment_info_not_confirmed), ShadowToast.getTextOfLatestToast());
        // The form stays open after a refusal, so the same dialog can be submitted again.
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkConfirm1)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The form and the summary are both AlertDialogs; the summary is told apart by its
        // textTotalAmount view.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTotalAmount) != null);
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        // 370.80 matches the cart total 360.00 plus the 10.80 supplier charge shown earlier.
        assertEquals(app.getString(R.string.shopTotalPrice) + "HKD370.80", ((TextView) summary.findViewById(R.id.textTotalAmount)).getText().toString());
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> current() instanceof WebViewFragment);
        // The checkout is a POST to the shop API with shipping method 1, the self pick-up choice.
        assertTrue(requested("POST /apis/shop.php", "at=checkout", "shipping_method=1"));

        // The new order is taken as the last entry of the server's orders array.
        JsonArray orders = server.data("shop").root().getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("A12345", order.get("loginid").getAsString());
        assertEquals("unpaid", order.get("taxonomy").getAsString());
        assertEquals("370.80", order.get("payment_amount").getAsString());
        // After checkout the server no longer holds the member's cart row for 101.
        assertTrue(rowFor("carts", "A12345", "101") == null);

        // the order in order history (home again, left menu, My account)
        ListView history = openOrderHistory(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
        View cell = history.getAdapter().getView(0, null, history);
        assertEquals(order.get("order_no").getAsString(), text(cell, R.id.textOrderNO));
        assertEquals("unpaid", text(cell, R.id.textOrderStatus));
        // The list shows the stored order date cut to its first 16 characters.
        assertEquals(order.get("order_date").getAsString().substring(0, 16), text(cell, R.id.textOrderDate));
    }

    @Test
    public void aCheckoutThatGetsNoAnswerShowsTheErrorInsteadOfAnEmptyPage() {
        AlertDialog summary = summaryAfterConfirming(R.id.checkConfirm1);
        // The server stops only after the summary is open, so it is the checkout request itself
        // that gets no answer.
        server.stop();
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog is no longer the summary but the error alert.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTotalAmount) == null);
        assertEquals(app.getString(R.string.overload_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The user stays on the cart rather than being moved to the web view.
        assertTrue(current() instanceof ShopThreeFragment);
    }

    @Test
    public void withoutSelfPickUpTheFirstMethodSendsByMailToTheMembersAddress() {
        synchronized (server.data("shell")) {
            // The config is changed while holding the lock of the shell data object, turning self
            // pick-up off for this test only.
            server.data("shell").root().getAsJsonObject("app_config").addProperty("shipping_method_self_pick_up", false);
        }
        // With self pick-up gone, checkConfirm2 is the box that confirms the first method.
        summaryAfterConfirming(R.id.checkConfirm2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> current() instanceof WebViewFragment);
        // The checkout then sends method 2 with address choice 0, the member's own address.
        assertTrue(requested("at=checkout", "shipping_method=2", "shipping_address_choice=0"));
    }

    @Test
    public void deliveryFormForAnotherRecipientRefusesEachMissingOrBadFieldInTurn() {
        login("A12345", "pass1234");
        ShopThreeFragment cart = openCart();
        waitUntil(() -> DataManager.mCountryList != null);
        click(cart.getView().findViewById(R.id.imgCheckout));
        DialogFragment form = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("PaymentConfirmFragment");
        AlertDialog dialog = (AlertDialog) form.getDialog();
        // air mail (it asks for a postal code), then "other recipient"
        ((Spinner) dialog.findViewById(R.id.spinnerDeliverMethod)).setSelection(2);
        waitUntil(() -> dialog.findViewById(R.id.spinnerDeliverInfo).getVisibility() == View.VISIBLE);
        ((Spinner) dialog.findViewById(R.id.spinnerDeliverInfo)).setSelection(1);
        // layoutDeliverInfo2 holds the other recipient's fields and becomes visible after the
        // choice above.
        View other = dialog.findViewById(R.id.layoutDeliverInfo2);
        waitUntil(() -> other.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, other.findViewById(R.id.layoutPostalCode).getVisibility());
        // Fee request count before any submission; none of the refused submissions below may add
        // to it.
        int fees = count("at=get_extra_fee");

        String bad = app.getString(R.string.error_invalid_data_format);
        // Each refusal must add exactly one toast with the given text and leave the form open, so
        // the fields are checked one at a time in this order.
        refused(dialog, bad); // no address
        type(other, R.id.textAddress, "1 Harbour Road");
        refused(dialog, bad); // no postal code
        type(other, R.id.textPostalCode, "999077");
        refused(dialog, bad); // no name
        type(other, R.id.textName, "Chan Tai Man");
        refused(dialog, bad); // no phone
        type(other, R.id.textPhoneNo, "91234567");
        refused(dialog, bad); // no email
        type(other, R.id.textEmail, "chan@example");
        // An email without a dot after the @ gets its own format message, not the general one.
        refused(dialog, app.getString(R.string.error_invalid_email_format));
        type(other, R.id.textEmail, "chan@example.com");
        // With every field valid, the unticked confirm box is the remaining reason for refusal.
        refused(dialog, app.getString(R.string.error_payment_info_not_confirmed));
        assertEquals(fees, count("at=get_extra_fee"));

        ((CheckBox) dialog.findViewById(R.id.checkConfirm2)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "country=Hong" is a substring match on the country value sent with the air-mail fee
        // request.
        waitUntil(() -> requested("at=get_extra_fee", "country=Hong", "m=airmail"));
        // An accepted form closes its dialog.
        assertFalse(dialog.isShowing());

        // the order goes out by air mail; back on the emptied cart no delivery fee is charged
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTotalAmount) != null);
        // OK on the order summary sends the air-mail order and opens the web view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> current() instanceof WebViewFragment);
        // Back from the web view returns to the emptied cart, which asks for the fee again.
        shop.onBackPressed();
        // The new fee request carries w=0 for the now empty cart, and the fee shown becomes
        // HKD0.00.
        waitUntil(() -> requested("at=get_extra_fee", "m=airmail", "w=0"));
        View v = cart.getView();
        waitUntil(() -> (app.getString(R.string.shopDeliveryFee) + "HKD0.00").equals(text(v, R.id.txtDeliveryFee)));
    }

    @Test
    public void aShopOnlyMemberSeesInTheGridThePriceTheCartCharges() {
        // A shop-only member sees a different grid price than a full member does.
        login("NM0001", "shop1234");
        openShop(null);
        String shown = text(grid().getAdapter().getView(0, null, grid()), R.id.txt_productprice);
        assertEquals("HKD220", shown);   // product 101 at its non-member price
        click(openDetail(0).getView().findViewById(R.id.imgAddToCart));
        waitUntil(() -> rowFor("carts", "NM0001", "101") != null);

        View v = openCart().getView();
        // The cart shows two decimals; stripping ".00" turns "HKD220.00" into "HKD220" for
        // comparison with the grid.
        assertEquals(shown, text(cartRows(v).getView(0, null, cartList(v)), R.id.txtproductprice).replace(".00", ""));
    }

    @Test
    public void orderHistoryShowsAnOrderWithoutADate() {
        // deepCopy makes sure editing the new order does not change the stored first order.
        JsonObject undated = server.data("shop").root().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
        undated.addProperty("order_no", "AWC000099");
        undated.addProperty("order_date", "");
        // The copy is added to the server's orders table with an empty date.
        server.data("shop").table("orders").add(undated);
        login("A12345", "pass1234");
        ListView history = openOrderHistory(startApp(), 2);
        boolean found = false;
        // The undated order may be either row, so both rows are searched.
        for (int i = 0; i < 2; i++) {
            View cell = history.getAdapter().getView(i, null, history);
            if ("AWC000099".equals(text(cell, R.id.textOrderNO))) {
                found = true;
                // An empty date yields an empty date label rather than an error.
                assertEquals("", text(cell, R.id.textOrderDate));
            }
        }
        assertTrue(found);
    }

    // ------------------------------------------------------------------ helpers

    private void openShop(String pushTab) {
        // The shop tab appears only after the main screen has loaded, so its visibility is awaited
        // before any tap.
        MainActivity main = startApp();
        View tab = main.findViewById(R.id.lyShop);
        waitUntil(() -> tab.getVisibility() == View.VISIBLE);
        Intent intent;
        if (pushTab == null) {
            click(tab);
            // The tab starts the shop through an intent, taken here from the main activity's
            // started activities.
            intent = nextStarted(main);
        } else {
            intent = new Intent(main, ShopActivity.class).putExtra(ShopActivity.EXTRA_SELECTED_TAB, pushTab);
        }
        // Either way the intent must target ShopActivity before the activity is built from it.
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        shopController = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        shop = shopController.get();
        // Every caller relies on this wait: a visible fragment with a non-empty grid.
        waitUntil(() -> current() != null && grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() > 0);
    }

    /**
     * Opens My account from the main activity's left menu, then its order history, and waits until
     * the list holds exactly rows entries; pending fragment transactions are run after each tap so
     * the next lookup sees the new fragment.
     */
    private static ListView openOrderHistory(MainActivity main, int rows) {
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.lyFragment) != null);
        click(main.getLeftMenuView().menu.getMenu().findViewById(R.id.layout_my));
        main.getSupportFragmentManager().executePendingTransactions();
        click(main.getSupportFragmentManager().findFragmentById(R.id.lyFragment).getView().findViewById(R.id.layoutOrderHistory));
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
        assertTrue(f instanceof OrderHistoryFragment);
        ListView history = (ListView) f.getView().findViewById(R.id.listView1);
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == rows);
        return history;
    }

    private ProductDetailFragment openDetail(int position) {
        GridView g = grid();
        // The position is also passed as the item id; the view comes from the adapter, as in
        // cell().
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        idle();
        // A non-empty product name marks the detail as loaded; an empty one means the answer has
        // not arrived.
        waitUntil(() -> current() instanceof ProductDetailFragment
                && !"".equals(text(current().getView(), R.id.product_name)));
        return (ProductDetailFragment) current();
    }

    private ShopThreeFragment openCart() {
        openShop(null);
        click(shop.findViewById(R.id.lyShopcart));
        waitUntil(() -> current() instanceof ShopThreeFragment);
        View v = current().getView();
        // Returns only after the cart has at least one row, so a test always starts from a filled
        // cart.
        waitUntil(() -> cartRows(v) != null && cartRows(v).getCount() > 0);
        return (ShopThreeFragment) current();
    }

    /** A12345's cart -> checkout form with this confirm box ticked and sent -> the order summary. */
    private AlertDialog summaryAfterConfirming(int confirmBox) {
        // The member login is fixed here, so every caller checks out the same cart.
        login("A12345", "pass1234");
        ShopThreeFragment cart = openCart();
        waitUntil(() -> DataManager.mCountryList != null);
        click(cart.getView().findViewById(R.id.imgCheckout));
        // The form is found by the same tag used in the checkout tests.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("PaymentConfirmFragment")).getDialog();
        ((CheckBox) dialog.findViewById(confirmBox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textTotalAmount) != null);
        // At this point the latest dialog is the summary, identified by its textTotalAmount view.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView cartList(View v) {
        // listView1 in the cart is the pull-to-refresh wrapper; the ListView is its refreshable
        // view.
        PullToRefreshBase<?> p = (PullToRefreshBase<?>) v.findViewById(R.id.listView1);
        return (ListView) p.getRefreshableView();
    }

    /** The cart's own adapter (the pull-to-refresh list wraps it with its loading header). */
    private static android.widget.ListAdapter cartRows(View v) {
        android.widget.ListAdapter a = cartList(v).getAdapter();
        // A plain adapter is returned unchanged; only a header wrapper is unwrapped.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Runs pending transactions first, then returns the visible fragment in the lyFragment
     * container, or null when none is visible yet.
     */
    private Fragment current() {
        shop.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.lyFragment && f.isVisible()) return f;
        }
        return null;
    }

    /**
     * Null-safe so it can be polled inside waitUntil before the fragment or its grid exists.
     */
    private GridView grid() { return grid(current()); }

    private static GridView grid(Fragment f) {
        // Any missing link (no fragment, no view, no gridView1) gives null instead of an
        // exception.
        if (f == null || f.getView() == null) return null;
        View p = f.getView().findViewById(R.id.gridView1);
        return p == null ? null : (GridView) ((PullToRefreshBase<?>) p).getRefreshableView();
    }

    /**
     * The view is created fresh from the adapter, which must already hold at least i + 1 items.
     */
    private View cell(int i) {
        GridView g = grid();
        return g.getAdapter().getView(i, null, g);
    }

    private View popupView(int id) {
        // Reads the most recent popup window the application shadow has recorded; the assert fails
        // if none was shown.
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        return w.getContentView().findViewById(id);
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View v) {
        // All events share one down time t; each event time is t plus its offset in milliseconds.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y = 10.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Twelve moves, y = 60, 110, …, 610, each 50 pixels lower, drag the list 600 pixels down.
        for (int y = 60; y <= 610; y += 50) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // The finger lifts at y = 610, 700 ms after the down event, and the looper is then
        // drained.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 10, 610, 0));
        idle();
    }

    /** OK on the delivery form: a toast with the message, the form stays open. */
    private static void refused(AlertDialog dialog, String message) {
        // Counting toasts before the click makes sure a new toast appeared, not an older one with
        // the same text.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * Walks the view tree depth first and returns the first EditText found, or null when there is
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Returns the first row in the named shop table whose loginid and pid match as strings, or
     * null; the two values are read as strings, so each row needs both fields.
     */
    private JsonObject rowFor(String table, String id, String pid) {
        for (JsonElement e : server.data("shop").table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(o.get("loginid").getAsString()) && pid.equals(o.get("pid").getAsString())) return o;
        }
        return null;
    }

    /**
     * True when at least one recorded request line contains every given fragment.
     */
    private boolean requested(String... parts) { return count(parts) > 0; }

    /**
     * Counts the request lines that contain all the given fragments as substrings; with no
     * fragments every line counts.
     */
    private int count(String... parts) {
        int n = 0;
        for (String line : server.requests()) {
            boolean all = true;
            for (String p : parts) all &= line.contains(p);
            if (all) n++;
        }
        return n;
    }

    /**
     * The view with that id must exist and be a TextView, otherwise the cast or the call fails.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and then drains the main looper so the handlers that the click posted have run before
     * the next check.
     */
    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Runs only the tasks already queued on the main looper; answers that arrive later are awaited
     * with waitUntil.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
