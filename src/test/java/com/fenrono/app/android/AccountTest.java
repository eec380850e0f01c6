/*
 * Robolectric tests that drive MainActivity's side menu, the login screen, the My account pages,
 * account cancelling and the member card. They work against the base class's server, whose member,
 * shell and content data they read and change directly. Each test logs in or starts the app
 * through inherited helpers and clicks views. It then calls idle to drain the main looper and
 * pending fragment transactions before inspecting the fragment in the content container. Server
 * replies arrive asynchronously, so results are awaited with waitUntil or waitForMessage.
 * Assertions cover visible views, what UserKeeper stored, and the server's request log and data.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.fragment.HomeFragment;
import com.fenrono.app.android.fragment.JiFenFragment;
import com.fenrono.app.android.fragment.LoginFragment;
import com.fenrono.app.android.fragment.MinfomationFragment;
import com.fenrono.app.android.fragment.MyAccountFragment;
import com.fenrono.app.android.fragment.MyAddressEditFragment;
import com.fenrono.app.android.fragment.MyDataFragment;
import com.fenrono.app.android.fragment.MydataEditFragment;
import com.fenrono.app.android.fragment.OrderHistoryFragment;
import com.fenrono.app.android.fragment.RenewalFragment;
import com.fenrono.app.android.fragment.v2.MemberCardFragment;
import com.fenrono.app.android.fragment.v2.MemberCardListFragment;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.view.TitleBarView;
import com.fenrono.app.android.webservice.UserWSHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, logout and the My account screens, from the app's start against the replacement server. */
public class AccountTest extends AppTestBase {
    /**
     * Used for string resources and for the UserKeeper and preference lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current activity, reassigned whenever a test restarts the app. menu, shown and idle read
     * it, so it must be set before they are called.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ login

    @Test
    public void loginRefusesAnEmptyIdOrPasswordAndAWrongPassword() {
        LoginFragment login = openLogin();
        // Nothing is typed yet. The empty-ID message appears at once without a server call, so it
        // is read without waiting.
        click(login, R.id.btnLogin);
        assertEquals(app.getString(R.string.login_msg0001), latestMessage());

        type(login, R.id.editUserName, "A12345");
        click(login, R.id.btnLogin);
        assertEquals(app.getString(R.string.login_msg0002), latestMessage());

        // With both fields filled, the check goes to the server, so the reply is awaited and the
        // login request must appear in the request log.
        type(login, R.id.editPwd, "wrong");
        click(login, R.id.btnLogin);
        waitForMessage(app.getString(R.string.login_msg0007));
        assertFalse(UserKeeper.IsLogined(app));
        assertTrue(server.requests().stream().anyMatch(l -> l.startsWith("POST /awc618_app/AWC_WWW.asmx/MemberLogin")));
    }

    @Test
    public void memberLogsInAndTheMenuShowsNameAndId() {
        LoginFragment login = openLogin();
        type(login, R.id.editUserName, "A12345");
        type(login, R.id.editPwd, "pass1234");
        click(login, R.id.btnLogin);
        // The success dialog must be confirmed before the app moves to the home page.
        AlertDialog ok = waitForMessage(app.getString(R.string.login_msg0004));
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(shown() instanceof HomeFragment);
        assertEquals("陳大文\nA12345", menuText(R.id.txt_user));   // Chinese name in the default language
        assertEquals(View.GONE, menu(R.id.txt_loginin).getVisibility());
        assertEquals(View.VISIBLE, menu(R.id.layout_my).getVisibility());
        assertEquals("A12345", UserKeeper.getLoginID(app));
        assertEquals("pass1234", UserKeeper.getLoginPwd(app));
        // Login must store a session cookie and also put a cookie into the WebView cookie store
        // for the site.
        assertFalse(UserKeeper.getUserCookie(app).isEmpty());
        assertNotNull(CookieManager.getInstance().getCookie("https://www.fanclub.example"));
        // Push registration finishes in the background, so the server's device token list is
        // polled until it holds the ID that is then checked in the local preferences.
        waitUntil(() -> server.data("shell").root().getAsJsonArray("device_tokens").toString().contains("\"1001\""));
        assertEquals("1001", app.getSharedPreferences("PREFS_KEY_PUSH", 0).getString("PREFS_PUSH_USER_ID", ""));
    }

    @Test
    public void blockedAndInvalidMembersGetTheirOwnMessages() {
        LoginFragment login = openLogin();
        type(login, R.id.editUserName, "D40001");
        type(login, R.id.editPwd, "blocked1");
        click(login, R.id.btnLogin);
        // A blocked account gets its own message, while an invalid one gets the same message as a
        // wrong password above.
        waitForMessage(app.getString(R.string.login_msg0005));

        type(login, R.id.editUserName, "E50001");
        type(login, R.id.editPwd, "invalid1");
        click(login, R.id.btnLogin);
        waitForMessage(app.getString(R.string.login_msg0007));
        assertFalse(UserKeeper.IsLogined(app));
        assertEquals(View.VISIBLE, menu(R.id.txt_loginin).getVisibility());
    }

    @Test
    public void expiredMemberIsOfferedTheRenewalScreen() {
        LoginFragment login = openLogin();
        type(login, R.id.editUserName, "C30001");
        type(login, R.id.editPwd, "expired1");
        click(login, R.id.btnLogin);
        // The expiry message is formatted with the account's English name and its ID, and the
        // login is not kept.
        AlertDialog expired = waitForMessage(app.getString(R.string.login_msg0006, "WONG SIU MING", "C30001"));
        assertFalse(UserKeeper.IsLogined(app));

        // The negative button leads to renewal and passes the member's region as an argument.
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown() instanceof RenewalFragment);
        assertEquals("hk", shown().getArguments().getString("region"));
    }

    @Test
    public void forgotPasswordOpensTheForumsLostPasswordPage() {
        LoginFragment login = openLogin();
        click(login, R.id.forgetpassword);
        // The page opens outside the app, so the started intent is inspected instead of a
        // fragment.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(server.base() + "/forum/login.php?do=lostpw", browse.getDataString());
    }

    @Test
    public void startUpCheckLogsOutAMemberTheServerNoLongerKnows() {
        login("A12345", "pass1234");
        // The change is made under the member data's lock because the server may read it
        // concurrently. A cancelled status makes the start-up membership check fail.
        synchronized (server.data("member")) {
            member("A12345").addProperty("_status", "cancelled");
        }
        // Restarting runs the start-up check for the stored login.
        main = startApp();
        assertFalse(UserKeeper.IsLogined(app));
        assertEquals(View.VISIBLE, menu(R.id.txt_loginin).getVisibility());
        assertTrue(server.requests().stream().anyMatch(l -> l.contains("at=validate_membership&member_id=A12345")));
    }

    @Test
    public void loginFollowsTheAccountStateTheServerKeeps() {
        LoginFragment login = openLogin();
        type(login, R.id.editUserName, "F60001");
        type(login, R.id.editPwd, "renew2026");
        click(login, R.id.btnLogin);
        // This account's state gives a message formatted with two years.
        waitForMessage(app.getString(R.string.login_msg0008, "2027", "2026"));

        type(login, R.id.editUserName, "K11111");   // must renew first: nothing shown, not logged in
        type(login, R.id.editPwd, "needrenew");
        click(login, R.id.btnLogin);
        // Only a progress dialog was created, and it is already closed, so no message followed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(UserKeeper.IsLogined(app));

        member("A12345").addProperty("expiry_date", "2026-12-01");   // the membership ran out at the server
        type(login, R.id.editUserName, "A12345");
        type(login, R.id.editPwd, "pass1234");
        click(login, R.id.btnLogin);
        // The same ID and password that succeed in other tests now give the expiry message, so the
        // result follows the changed server record.
        waitForMessage(app.getString(R.string.login_msg0006, "CHAN TAI MAN", "A12345"));
        assertFalse(UserKeeper.IsLogined(app));
    }

    @Test
    public void startUpKeepsAValidMemberAndRenewsTheForumSession() {
        login("A12345", "pass1234");
        // Counted before the restart so the wait below sees exactly one new forum login.
        int sessions = forumSessions();
        main = startApp();
        waitUntil(() -> forumSessions() == sessions + 1);   // logged in to the forum again at start
        assertTrue(UserKeeper.IsLogined(app));
        assertEquals(View.VISIBLE, menu(R.id.layout_my).getVisibility());
        assertTrue(server.requests().stream().anyMatch(l -> l.contains("at=validate_membership&member_id=A12345")));
    }

    // ------------------------------------------------------------------ logout and My account

    @Test
    public void logoutFromTheMenuClearsTheLoginAndRevokesThePushToken() {
        main = startLoggedIn("A12345", "pass1234");
        assertEquals(View.VISIBLE, menu(R.id.txt_loginout).getVisibility());
        // Later slices of the log start here, so only requests made by the logout are searched.
        int before = server.requests().size();

        menu(R.id.txt_loginout).performClick();
        idle();
        assertFalse(UserKeeper.IsLogined(app));
        assertEquals(View.VISIBLE, menu(R.id.txt_loginin).getVisibility());
        assertEquals(View.GONE, menu(R.id.layout_my).getVisibility());
        // The forum logout runs in the background and is awaited. The token revoke is then checked
        // in the same slice without waiting.
        waitUntil(() -> server.requests().subList(before, server.requests().size()).stream().anyMatch(l -> l.startsWith("GET /forum/weblogout.php")));
        assertTrue(server.requests().subList(before, server.requests().size()).stream().anyMatch(l -> l.contains("at=revoke_device_token")));
    }

    @Test
    public void logoutFromMyAccountGoesHome() {
        Fragment account = openMyAccount("A12345", "pass1234");
        // Logging out from this page returns to home and updates the menu as well.
        click(account, R.id.txt_loginout);
        assertTrue(shown() instanceof HomeFragment);
        assertFalse(UserKeeper.IsLogined(app));
        assertEquals(View.VISIBLE, menu(R.id.txt_loginin).getVisibility());
    }

    @Test
    public void myAccountRowsFollowTheLoginStatus() {
        Fragment account = openMyAccount("A12345", "pass1234");
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.lyAdata).getVisibility());
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.lyJifen).getVisibility());
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.layoutOrderHistory).getVisibility());   // online_shop on

        // Clearing the stored login first means the restart shows only the second account's rows.
        UserKeeper.clearUserLogout(app);
        login("NM0001", "shop1234");   // shop-only account: no member info and no points
        main = startApp();
        menu(R.id.layout_my).performClick();
        idle();
        // Member info and points rows are hidden for this account, while its own data row stays.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.lyAdata).getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.lyJifen).getVisibility());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.lyMydata).getVisibility());
    }

    @Test
    public void myDataShowsTheProfile() {
        Fragment data = openMyData();
        assertTrue(data instanceof MyDataFragment);
        assertEquals("CHAN TAI MAN", text(data, R.id.nameDetail));
        assertEquals("Tai Man", text(data, R.id.nnameDetail));
        assertEquals("20/5/1990", text(data, R.id.bornDetail));
        assertEquals("91234567", text(data, R.id.telDetail));
        assertEquals("taiman@example.com", text(data, R.id.emailDetail));
        // The address detail comes first, then the region code on its own line.
        assertEquals("Flat A, 10/F, Sunshine Building, Central\nHK", text(data, R.id.shouhuo1Detail));
    }

    @Test
    public void aDoubleTapOnARowOpensItsPageOnce() {
        View row = openMyAccount("A12345", "pass1234").getView().findViewById(R.id.lyMydata);
        // Both clicks happen before the looper runs. idle then processes them, and the shown
        // fragment must be the data page.
        row.performClick();
        row.performClick();
        idle();
        assertTrue(shown() instanceof MyDataFragment);
    }

    @Test
    public void editedProfileIsSavedAtTheServerAndLocally() {
        Fragment data = openMyData();
        TitleBarView bar = (TitleBarView) data.getView().findViewById(R.id.titleBarView1);
        // The edit action is a title-bar text, found by its visible label.
        findText(bar, "編輯").performClick();
        idle();
        Fragment edit = shown();
        assertTrue(edit instanceof MydataEditFragment);
        assertEquals("taiman@example.com", text(edit, R.id.emailedit));
        type(edit, R.id.nameedit, "Big Man");
        type(edit, R.id.teledit, "98887777");
        type(edit, R.id.Matteredit, "Please change my address");
        click(edit, R.id.mycofirm);

        // Saving is asynchronous and returns to the same data fragment instance, so the wait
        // compares identity.
        waitUntil(() -> shown() == data);
        assertEquals("Big Man", text(data, R.id.nnameDetail));
        assertEquals("98887777", text(data, R.id.telDetail));
        // Checks the locally cached user, the server's account record, and the request text kept
        // separately in profile_requests.
        assertEquals("Big Man", UserKeeper.getClsUser(app).getClsUserInfo().getNick_name());
        JsonObject stored = member("A12345");
        assertEquals("Big Man", stored.get("nick_name").getAsString());
        assertEquals("98887777", stored.get("tel_mobile").getAsString());
        assertEquals("Please change my address", server.data("member").table("profile_requests").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void profileIsNotSavedWithAMalformedEmailOrWhenTheServerRefuses() {
        // The email has no '@' and is set before the page loads, so the edit form is filled with
        // it.
        member("A12345").addProperty("email", "taiman.example.com");
        Fragment data = openMyData();
        findText((TitleBarView) data.getView().findViewById(R.id.titleBarView1), "編輯").performClick();
        idle();
        Fragment edit = shown();
        click(edit, R.id.mycofirm);
        // The email is rejected locally: the message appears at once and no update request is
        // sent.
        assertEquals(app.getString(R.string.str_edit_mes0002), latestMessage());
        assertFalse(server.requests().stream().anyMatch(l -> l.contains("/UpdateProfile")));

        ((TextView) edit.getView().findViewById(R.id.emailedit)).setText("taiman@example.com");
        member("A12345").addProperty("_status", "blocked");   // blocked since the login: the server refuses
        type(edit, R.id.nameedit, "Big Man");
        click(edit, R.id.mycofirm);
        waitForMessage(app.getString(R.string.data_msg0003));
        // On refusal the edit page stays, and neither the local user nor the server record
        // changes.
        assertTrue(shown() instanceof MydataEditFragment);
        assertEquals("Tai Man", UserKeeper.getClsUser(app).getClsUserInfo().getNick_name());
        assertEquals("Tai Man", member("A12345").get("nick_name").getAsString());
    }

    @Test
    public void shippingAddressesAreEditedWithTheSfCountryList() {
        Fragment data = openMyData();
        // The country list loads in the background and must be ready before the address page can
        // offer regions.
        waitUntil(() -> DataManager.mCountryList != null);
        click(data, R.id.shouhuoEdit);
        Fragment edit = shown();
        assertTrue(edit instanceof MyAddressEditFragment);
        // The first address's current region is shown by its name.
        assertEquals("Hong Kong", text(edit, R.id.counedit));

        click(edit, R.id.counedit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // Macau
        click(edit, R.id.coun1edit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // Taiwan
        // The chosen region is read back by name after the dialog closes.
        idle();
        assertEquals("Taiwan", text(edit, R.id.coun1edit));
        type(edit, R.id.detaledit, "Rua 1, Macau");
        type(edit, R.id.detal1edit, "Lane 2, Taipei");
        click(edit, R.id.addcofirm);

        waitUntil(() -> shown() == data);
        // The page shows detail and code together, while the server stores detail and region code
        // in separate fields.
        assertEquals("Lane 2, Taipei\nTW", text(data, R.id.shouhuo2Detail));
        JsonObject stored = member("A12345");
        assertEquals("Rua 1, Macau", stored.get("shipping_address_1").getAsString());
        assertEquals("MO", stored.get("shipping_address_1_region").getAsString());
        assertEquals("Lane 2, Taipei", stored.get("shipping_address_2").getAsString());
        assertEquals("TW", stored.get("shipping_address_2_region").getAsString());
    }

    @Test
    public void shippingAddressNeedsItsDetailsAndASecondRegion() {
        Fragment edit = openAccountRow("B20001", "tw2001pw", R.id.lyMydata);   // no addresses yet
        waitUntil(() -> DataManager.mCountryList != null);
        click(edit, R.id.shouhuoEdit);
        edit = shown();
        // With an empty form, the missing address is reported first. Once a detail is typed, the
        // missing region is reported. No update reaches the server either time.
        click(edit, R.id.addcofirm);
        assertEquals("Please enter the address.", latestMessage());
        type(edit, R.id.detaledit, "No. 8, Lane 20");
        click(edit, R.id.addcofirm);
        assertEquals("Please choose a region.", latestMessage());
        assertFalse(server.requests().stream().anyMatch(l -> l.contains("/UpdateShippingAddress")));
    }

    // ------------------------------------------------------------------ member info, points, orders

    @Test
    public void memberInfoShowsNumberExpiryAndRenewalHistory() {
        Fragment info = openAccountRow("A12345", "pass1234", R.id.lyAdata);
        assertTrue(info instanceof MinfomationFragment);
        // The adapter is set only after the history reply arrives, so its presence signals that
        // the page is loaded.
        waitUntil(() -> ((ListView) info.getView().findViewById(R.id.minList)).getAdapter() != null);
        assertEquals("A12345", text(info, R.id.numDetail));
        assertEquals("2027-12-31", text(info, R.id.dateDetail));
        ListView list = (ListView) info.getView().findViewById(R.id.minList);
        assertEquals(1 + 2, list.getAdapter().getCount());   // head + two renewals, newest first
        // Position 0 is the header row, so position 1 holds the newest renewal.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("2024-12-01", ((TextView) newest.findViewById(R.id.frist)).getText().toString());
        assertEquals("2025", ((TextView) newest.findViewById(R.id.second)).getText().toString());
        assertEquals("Approved", ((TextView) newest.findViewById(R.id.third)).getText().toString());
        assertEquals(View.GONE, info.getView().findViewById(R.id.renewal).getVisibility());   // expiry = latest application end
    }

    @Test
    public void memberInfoOffersRenewalWhenMembershipEndsBeforeTheLatestYear() {
        Fragment info = openAccountRow("B20001", "tw2001pw", R.id.lyAdata);
        waitUntil(() -> ((ListView) info.getView().findViewById(R.id.minList)).getAdapter() != null);
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.nowNo).getVisibility());   // no renewal history
        // This account's membership ends earlier, so the renewal button shows and opens renewal
        // with the account's region.
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.renewal).getVisibility());
        click(info, R.id.renewal);
        assertTrue(shown() instanceof RenewalFragment);
        assertEquals("tw", shown().getArguments().getString("region"));
    }

    @Test
    public void pointsShowTotalExpiryAndHistory() {
        Fragment points = openAccountRow("A12345", "pass1234", R.id.lyJifen);
        assertTrue(points instanceof JiFenFragment);
        ListView list = (ListView) points.getView().findViewById(R.id.jifenList);
        waitUntil(() -> list.getAdapter() != null);
        // The total carries a unit suffix, and the deadline is a resource label followed by the
        // date.
        assertEquals("1200 pts", text(points, R.id.numDetail));
        assertEquals(app.getString(R.string.str_jifen_detelinew) + "2027-12-31", text(points, R.id.deadLine));
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Position 2 is the second history entry after the header, a deduction showing both the
        // change and the running total.
        View deduct = list.getAdapter().getView(2, null, list);
        assertEquals("2026-08-15", ((TextView) deduct.findViewById(R.id.jifen_date)).getText().toString());
        assertEquals("-200 pts", ((TextView) deduct.findViewById(R.id.jifen_changed)).getText().toString());
        assertEquals("800 pts", ((TextView) deduct.findViewById(R.id.jifen_total)).getText().toString());
    }

    @Test
    public void pointsWithoutHistoryShowTheNoneText() {
        Fragment points = openAccountRow("B20001", "tw2001pw", R.id.lyJifen);
        // The empty-history text becoming visible marks the load as finished.
        waitUntil(() -> points.getView().findViewById(R.id.nowNo).getVisibility() == View.VISIBLE);
        assertEquals("300 pts", text(points, R.id.numDetail));
        assertEquals(app.getString(R.string.str_jifen_detelinew) + "2027-06-30", text(points, R.id.deadLine));
    }

    @Test
    public void orderHistoryListsTheMembersOrdersAndTheirProducts() {
        Fragment orders = openAccountRow("A12345", "pass1234", R.id.layoutOrderHistory);
        assertTrue(orders instanceof OrderHistoryFragment);
        ListView list = (ListView) orders.getView().findViewById(R.id.listView1);
        // Waits until the list holds exactly one order row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AWC000001", ((TextView) row.findViewById(R.id.textOrderNO)).getText().toString());
        assertEquals("RR123456789HK", ((TextView) row.findViewById(R.id.textOrderPostalCode)).getText().toString());

        // Clicking an order shows its products in a list dialog.
        list.performItemClick(row, 0, 0);
        idle();
        AlertDialog products = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, products.getListView().getAdapter().getCount());
        assertTrue(products.getListView().getAdapter().getItem(0).toString().contains("寫真集"));
    }

    // ------------------------------------------------------------------ cancel account

    @Test
    public void cancelledAccountIsClosedAtTheServerAndLoggedOut() {
        Fragment account = openMyAccount("A12345", "pass1234");
        click(account, R.id.lyCancelAccount);
        // Cancelling opens a separate activity. Robolectric only records the intent, so the
        // activity is built from it here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CancelAccountActivity.class.getName(), next.getComponent().getClassName());
        CancelAccountActivity cancel = Robolectric.buildActivity(CancelAccountActivity.class, next).setup().get();
        // The ID field is prefilled from the stored login.
        assertEquals("A12345", ((EditText) cancel.findViewById(R.id.editLoginId)).getText().toString());

        ((EditText) cancel.findViewById(R.id.editPassword)).setText("wrong");
        cancel.findViewById(R.id.btnCancelAccount).performClick();
        // Each attempt needs confirmation. A wrong password leaves the login in place.
        waitForMessage(app.getString(R.string.cancel_account_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMessage("Login ID or password is not correct");
        assertTrue(UserKeeper.IsLogined(app));

        ((EditText) cancel.findViewById(R.id.editPassword)).setText("pass1234");
        cancel.findViewById(R.id.btnCancelAccount).performClick();
        waitForMessage(app.getString(R.string.cancel_account_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMessage(app.getString(R.string.cancel_account_done)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the done dialog, the screen starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), nextStarted(cancel).getComponent().getClassName());
        assertTrue(cancel.isFinishing());
        assertFalse(UserKeeper.IsLogined(app));
        assertEquals("cancelled", member("A12345").get("_status").getAsString());
        // A fresh login through the web service helper now reports the invalid-user status.
        assertEquals(clsUser.Status_Invalid_User, new UserWSHelper(app).memberLogin("A12345", "pass1234").getStatus());
    }

    // ------------------------------------------------------------------ e-member card

    @Test
    public void memberCardFlipsOnATapAndShowsItsHintOnceAfterLogin() {
        main = startLoggedIn("A12345", "pass1234");
        Fragment card = openCard();
        // Face and back belong to the pager's first page. The back stays hidden until a tap flips
        // the card.
        View face = cardPage(card).findViewById(R.id.main_activity_card_face);
        View back = cardPage(card).findViewById(R.id.main_activity_card_back);
        // The hint is added to the window after the page loads, and tapping its parent dismisses
        // it.
        waitUntil(() -> hint() != null);
        assertEquals(app.getString(R.string.CARD001), hint().getText().toString());
        ((View) hint().getParent()).performClick();
        idle();
        assertNull(hint());

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, back.getVisibility());
        face.performClick();
        // Idling a second of main-looper time lets the delayed flip steps run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.member_card_button).getVisibility());   // a 2024 card exists

        menu(R.id.layout_card).performClick();   // again: no hint this time
        idle();
        Fragment again = openedCard();
        assertNotNull(cardPage(again));
        assertNull(hint());
    }

    @Test
    public void leavingTheMemberCardGivesTheWindowTheSavedBrightnessBack() {
        // Manual mode with a brightness of 102 out of 255. Leaving the card must set the window to
        // 102/255 = 0.4.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        main = startLoggedIn("A12345", "pass1234");
        openCard();

        menu(R.id.layout_my).performClick();
        idle();

        assertTrue(shown() instanceof MyAccountFragment);
        assertEquals(102 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void avatarCornerOfTheCardOpensTheAvatar() {
        // Edits the first stored card before start-up so the app receives an avatar placed in the
        // bottom-right corner.
        JsonObject card = server.data("content").table("member_cards").get(0).getAsJsonObject().getAsJsonObject("card");
        card.addProperty("avatar", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        card.addProperty("avatar_position", "right_bottom");
        main = startLoggedIn("A12345", "pass1234");
        View page = cardPage(openCard());
        // Only the corner named by the position gets a visible tap area, while another corner
        // stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.hidden_corent_a).getVisibility());
        View corner = page.findViewById(R.id.hidden_corent_d);
        assertEquals(View.VISIBLE, corner.getVisibility());
        corner.performClick();
        idle();
        // The avatar opens in a plain dialog holding an image, not in a progress dialog.
        Dialog avatar = ShadowDialog.getLatestDialog();
        assertFalse(avatar instanceof ProgressDialog);
        assertTrue(avatar.isShowing());
        assertTrue(findImage(avatar.getWindow().getDecorView()) != null);
    }

    @Test
    public void cardHistoryOpensAnOlderCard() {
        main = startLoggedIn("A12345", "pass1234");
        Fragment card = openCard();
        click(card, R.id.member_card_button);
        Fragment history = shown();
        assertTrue(history instanceof MemberCardListFragment);
        ListView list = (ListView) history.getView().findViewById(R.id.listview);
        // The history holds the current card and one older card.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("2024", ((TextView) older.findViewById(R.id.text)).getText().toString());

        list.performItemClick(older, 1, 1);
        idle();
        Fragment old = openedCard();
        // An older card opens without the history button.
        assertEquals(View.GONE, old.getView().findViewById(R.id.member_card_button).getVisibility());
        assertTrue(requestsFor("at=e_member_cards") >= 2);
        assertEquals(1, requestsFor("at=e_member_card&"));   // the older card comes from the list, not from the server
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity startLoggedIn(String id, String pwd) {
        // Logs in through the base class, starts the app, and waits for the app-config request and
        // both menu flags, so the menu's visibility has settled.
        login(id, pwd);
        MainActivity m = startApp();
        // Sets the field as well, since menu, shown and idle use it.
        main = m;
        waitUntil(() -> Configure.sIsShowMemberCardMenu && Configure.sIsHideSignUpAndShop && server.requests().stream().anyMatch(l -> l.contains("at=app_config")));
        idle();
        return m;
    }

    private Fragment openMyAccount(String id, String pwd) {
        startLoggedIn(id, pwd);
        menu(R.id.layout_my).performClick();
        idle();
        assertTrue(shown() instanceof MyAccountFragment);
        return shown();
    }

    /**
     * Opens My account, clicks the given row and returns whatever fragment ends up shown.
     */
    private Fragment openAccountRow(String id, String pwd, int row) {
        click(openMyAccount(id, pwd), row);
        return shown();
    }

    private Fragment openMyData() {
        return openAccountRow("A12345", "pass1234", R.id.lyMydata);
    }

    /** Opens the e-member card from the menu and waits for its first page. */
    private Fragment openCard() {
        assertEquals(View.VISIBLE, menu(R.id.layout_card).getVisibility());
        menu(R.id.layout_card).performClick();
        idle();
        return openedCard();
    }

    /**
     * The pager creates its first page asynchronously, so this waits for it.
     */
    private Fragment openedCard() {
        Fragment card = shown();
        assertTrue(card instanceof MemberCardFragment);
        waitUntil(() -> cardPage(card) != null);
        return card;
    }

    private static View cardPage(Fragment card) {
        ViewPager pager = (ViewPager) card.getView().findViewById(R.id.vpager);
        // Null while the pager has no child; otherwise its first child.
        return pager.getChildCount() == 0 ? null : pager.getChildAt(0);
    }

    /** The spotlight's description on the window, or null. */
    private TextView hint() {
        // Searches the whole window because the hint is not inside a fragment view. Returns null
        // once it is dismissed.
        return findText(main.getWindow().getDecorView(), app.getString(R.string.CARD001));
    }

    private int forumSessions() {
        // Read under the shell data's lock, as the member data is changed above.
        synchronized (server.data("shell")) {
            return server.data("shell").root().getAsJsonArray("forum_sessions").size();
        }
    }

    private long requestsFor(String part) {
        return server.requests().stream().filter(l -> l.contains(part)).count();
    }

    /**
     * Depth-first search that returns the first ImageView found, or null.
     */
    private static ImageView findImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView img = findImage(((ViewGroup) v).getChildAt(i));
                if (img != null) return img;
            }
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        // Matches only shown views with exactly this text, so hidden copies are passed over.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private LoginFragment openLogin() {
        main = startApp();
        menu(R.id.txt_loginin).performClick();
        idle();
        return (LoginFragment) shown();
    }

    private View menu(int id) {
        // Looks up items in the current activity's left menu.
        return main.getLeftMenuView().menu.getMenu().findViewById(id);
    }

    private String menuText(int id) {
        return ((TextView) menu(id)).getText().toString();
    }

    private JsonObject member(String id) {
        // Scans the server's accounts table by memberid and fails the test for an unknown ID.
        // Tests change the returned record to change what the server answers.
        for (com.google.gson.JsonElement e : server.data("member").table("accounts")) {
            if (id.equals(e.getAsJsonObject().get("memberid").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no account " + id);
    }

    /**
     * Drains the looper, runs pending fragment transactions, then drains again for work those
     * transactions posted.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The fragment currently in the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /**
     * Idles afterwards, so the click's effect is visible when this returns.
     */
    private void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog's message, even if that dialog was dismissed, or null when none
        // was shown.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Waits for an alert dialog showing {@code message} and returns it. */
    private static AlertDialog waitForMessage(String message) {
        // Also requires the dialog to be showing, so a matching message in an earlier dismissed
        // dialog does not count.
        waitUntil(() -> message.equals(latestMessage()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
