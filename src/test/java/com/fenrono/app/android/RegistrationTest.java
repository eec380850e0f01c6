/*
 * Robolectric tests that walk registration, renewal and event sign-up screens as a user would,
 * from LoadActivity into MainActivity, against the server fixture inherited from AppTestBase.
 * Steps go through click, type, pickItem, pickBirthDate and pickPhoto, and each step except type
 * idles the main looper and pending fragment transactions so the next lookup sees the new screen.
 * shown() picks the top visible fragment in R.id.lyFragment and view() searches only inside it, so
 * each lookup depends on the screen the previous step left. Outcomes are read from alert dialogs,
 * toasts, requests the server recorded and rows it stored.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.fragment.AccountsMember;
import com.fenrono.app.android.fragment.EventDetalFragment;
import com.fenrono.app.android.fragment.InsertMember;
import com.fenrono.app.android.fragment.LoginFragment;
import com.fenrono.app.android.fragment.NonMemberRegisterFragment;
import com.fenrono.app.android.fragment.OnlineRegistration;
import com.fenrono.app.android.fragment.Register2Fragment;
import com.fenrono.app.android.fragment.Register3Fragment;
import com.fenrono.app.android.fragment.RegisterCNFragment;
import com.fenrono.app.android.fragment.RegisterFragment;
import com.fenrono.app.android.fragment.RenewalFragment;
import com.fenrono.app.android.fragment.RenewalOVFragment;
import com.fenrono.app.android.fragment.WebViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Registration, renewal and event sign-up, from the app's start against the replacement server.
 * Registration is reached through MainActivity's "showFragment" extra with R.id.btnRegister: the sign-up
 * entries of the menu and the login screen stay hidden.
 */
public class RegistrationTest extends AppTestBase {
    /**
     * Activity under test; startAt, openRenewalForm and openSignUp set it, and every view helper
     * reads it, so one of those must run first.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ registration

    @Test
    public void registrationOpensOnlyThroughTheShowFragmentExtraWithItsFiveChoices() {
        main = startAt(R.id.btnRegister);

        // The register screen shows five choices while the menu's own register entry stays GONE.
        assertTrue(shown() instanceof RegisterFragment);
        for (int id : new int[]{R.id.txt_hk, R.id.txt_inland, R.id.txt_tw, R.id.txt_outsea, R.id.textNonMemberOnlineShop}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.GONE, main.getLeftMenuView().menu.getMenu().findViewById(R.id.btnRegister).getVisibility());
    }

    @Test
    public void languageChoiceFetchesTheRegionsFormInThatLanguage() {
        main = startAt(R.id.btnRegister);
        // The overseas entry goes through the language screen before the form.
        click(R.id.txt_outsea);
        assertTrue(shown() instanceof Register2Fragment);

        click(R.id.txtEnglish);

        assertTrue(shown() instanceof Register3Fragment);
        // The last GetAppData request must name both the chosen language and the region.
        String fetch = request("GetAppData");
        assertTrue(fetch, fetch.contains("\"lang\":\"en\"") && fetch.contains("\"region\":\"outsea\""));
        // the English layout, with the overseas fees in both currencies
        assertEquals(View.VISIBLE, view(R.id.btnOneUSD).getVisibility());
        // The overseas fees appear in both currencies on the English layout.
        assertTrue(text(R.id.btnOneHKD).contains("HKD$ 250"));
        assertTrue(text(R.id.btnOneUSD).contains("USD$ 32"));
    }

    @Test
    public void hongKongRegistrationIsPostedAndShowsTheUnpaidPaymentPageWithBackToLogin() {
        openHongKongForm();
        fillForm(1990);
        click(R.id.btnAgree);
        click(R.id.imgSure);

        // Form fields arrive URL-encoded, so spaces in the name show as "+".
        String post = request("/apis/register.php?at=register");
        assertTrue(post, post.contains("english_name=CHAN+SIU+MING") && post.contains("region=hk"));
        // The fixture keeps applications in post order; the newest must be this register
        // application, still unpaid.
        JsonObject application = last(server.data("member").root().getAsJsonArray("applications"));
        assertEquals("register", application.get("type").getAsString());
        assertEquals("unpaid", application.get("status").getAsString());
        assertTrue(shown() instanceof WebViewFragment);
        // The payment page is HTML loaded into the WebView; pageShown reads the data last loaded.
        assertTrue(pageShown().contains("Payment status: unpaid"));

        // The bar's left image on the payment page leads back to login.
        click(R.id.imgBarLeft);

        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void passportHolderRegistersWithThePassportNumber() {
        openHongKongForm();
        fillForm(1990);
        // After the passport choice, the number typed into passedit is posted as passport_number.
        click(R.id.btnpass);
        type(R.id.passedit, "K1234567");
        click(R.id.btnAgree);
        click(R.id.imgSure);

        String post = request("/apis/register.php?at=register");
        assertTrue(post, post.contains("passport_number=K1234567"));
    }

    @Test
    public void formValidationStopsAtEachMissingOrWrongFieldInTheCodesOrder() {
        openHongKongForm();
        // Each tap of the confirm image stops at the first failing check; fixing one field at a
        // time makes the expected messages follow the order the form checks in.
        click(R.id.btnAgree);

        expectMessage(R.string.str_reg_mes0001);
        type(R.id.txtRegister10, "陳小明");
        expectMessage(R.string.str_reg_mes0002);
        type(R.id.txtRegister12, "CHAN SIU MING");
        expectMessage(R.string.str_reg_mes0005);
        // A 2023 birth date is a minor's, which is why the guardian's number and name are asked
        // for next.
        pickBirthDate(2023);
        expectMessage(R.string.str_reg_mes0003);
        type(R.id.guarderedit, "A12345");
        expectMessage(R.string.str_reg_mes0004);
        type(R.id.guardernameedit, "CHAN TAI MAN");
        expectMessage(R.string.str_reg_mes0006);
        pickItem(R.id.txtRegister17, 0);
        expectMessage(R.string.str_reg_mes0008);
        type(R.id.cardedit, "A1234567");
        expectMessage(R.string.str_reg_mes0011);
        // An overlong address line gets mes0027; the shorter line then passes that check.
        type(R.id.txtRegister28, "Flat B, 12/F, Sunshine Building, Block 1");
        expectMessage(R.string.str_reg_mes0027);
        type(R.id.txtRegister28, "Flat B, 12/F");
        expectMessage(R.string.str_reg_mes0012);
        type(R.id.txtRegister30, "Sunshine Building");
        expectMessage(R.string.str_reg_mes0022);
        pickItem(R.id.txtRegister37, 0);
        // Clearing the code field after the district pick gets mes0013, and "852" then passes.
        type(R.id.txtRegister47, "");
        expectMessage(R.string.str_reg_mes0013);
        type(R.id.txtRegister47, "852");
        expectMessage(R.string.str_reg_mes0016);
        type(R.id.txtRegister46, "98765432");
        expectMessage(R.string.str_reg_mes0019);
        // An email address without a domain fails with mes0020.
        type(R.id.txtRegister52, "siuming@");
        expectMessage(R.string.str_reg_mes0020);
        type(R.id.txtRegister52, "siuming@example.com");
        expectMessage(R.string.str_reg_mes0021);
        pickPhoto(R.id.imgUploadfile);
        // Once the photo is set, a referrer number brings two more checks before the form can go.
        type(R.id.txtRegister58, "B20001");
        expectMessage(R.string.str_reg_mes0025);
        type(R.id.txtRegister60, "Mei");
        expectMessage(R.string.str_reg_mes0026);

        // Neither a form post nor a membership check was sent: every stop happened before the
        // server was contacted.
        assertEquals(0, count("/apis/register.php?at="));
        assertEquals(0, count("CheckMembership"));
    }

    @Test
    public void guardianAndReferrerNumbersAreCheckedAtTheServerBeforeTheFormIsPosted() {
        openHongKongForm();
        // Uses the minor's birth year so the guardian fields are checked.
        fillForm(2023);
        type(R.id.guarderedit, "Z99999");
        type(R.id.guardernameedit, "NOBODY");
        click(R.id.btnAgree);

        // The unknown guardian number fails only after CheckMembership asked the server about it.
        expectMessage(R.string.str_reg_mes0003_1);
        assertTrue(request("CheckMembership").contains("Z99999"));

        type(R.id.guarderedit, "A12345");
        type(R.id.txtRegister58, "C30001"); // expired: not a current member
        type(R.id.txtRegister60, "Sam");
        type(R.id.txtRegister62, "CHEUNG SAM");
        // The expired referrer is refused before any form post.
        expectMessage(R.string.str_reg_mes0024);
        assertEquals(0, count("/apis/register.php?at="));

        type(R.id.txtRegister58, "B20001");
        // With a current member as referrer the post goes through and both numbers are stored in
        // the form.
        click(R.id.imgSure);

        JsonObject form = last(server.data("member").root().getAsJsonArray("applications")).getAsJsonObject("form");
        assertEquals("A12345", form.get("guardian_member_id").getAsString());
        assertEquals("B20001", form.get("membership_no").getAsString());
        assertTrue(shown() instanceof WebViewFragment);
    }

    @Test
    public void mainlandMinorWithAGuardianAndNoReferrerIsRegistered() throws Exception {
        main = startAt(R.id.btnRegister);
        click(R.id.txt_inland);
        assertTrue(shown() instanceof RegisterCNFragment);
        assertTrue(request("GetAppData").contains("\"region\":\"cn\""));
        // the rules link opens the rules page, which the server serves
        pickItem(R.id.txtRegister63, 0);
        Intent view;
        // Skips starts until the ACTION_VIEW intent that the rules item fires.
        do view = nextStarted(main); while (!Intent.ACTION_VIEW.equals(view.getAction()));
        Uri rules = view.getData();
        assertEquals(main.getString(R.string.str_member_rules_and_regulations_url_cn), rules.toString());
        // Only the path is fetched, against the fixture's base address, because the intent's URL
        // comes from a string resource.
        try (InputStream in = new URL(server.base() + rules.getPath()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Member rules and regulations</title>"));
        }

        click(R.id.btnAgree);
        type(R.id.txtRegister10, "李小龙");
        type(R.id.txtRegister12, "LEE SIU LUNG");
        pickBirthDate(2023);
        type(R.id.guarderedit, "A12345");
        type(R.id.guardernameedit, "CHAN TAI MAN");
        pickItem(R.id.txtRegister17, 0);
        type(R.id.cardedit, "440101201301011234");
        type(R.id.txtRegister28, "Room 101");
        type(R.id.txtRegister30, "Tianhe Road 1");
        // After the address lines the mainland form raises its own message, which txtRegisteryb
        // then satisfies.
        expectMessage(R.string.str_reg_mesc0022_1);
        type(R.id.txtRegisteryb, "510000");
        type(R.id.txtRegister46, "13800138000");
        type(R.id.txtRegister52, "xiaolong@example.com");
        pickPhoto(R.id.imgUploadfile);
        click(R.id.imgSure);

        // the guardian's number is the one checked, and the form goes through without a referrer
        assertTrue(request("CheckMembership").contains("A12345"));
        // Exactly one membership check is made: with no referrer only the guardian is looked up.
        assertEquals(1, count("CheckMembership"));
        JsonObject form = last(server.data("member").root().getAsJsonArray("applications")).getAsJsonObject("form");
        assertEquals("cn", form.get("region").getAsString());
        // The txtRegisteryb value is stored under country_territory.
        assertEquals("510000", form.get("country_territory").getAsString());
        assertTrue(shown() instanceof WebViewFragment);
    }

    @Test
    public void nonMemberRegistrationNeedsAllFourFieldsThenIsStoredAndCloses() {
        main = startAt(R.id.btnRegister);
        click(R.id.textNonMemberOnlineShop);
        assertTrue(shown() instanceof NonMemberRegisterFragment);
        type(R.id.textNameEN, "WONG KA YAN");
        type(R.id.textNameZH, "王嘉欣");
        type(R.id.textEmail, "kayan@example.com");

        // With the phone missing, the send shows a toast and makes no create_non_member request.
        click(R.id.imgSend);
        assertEquals(main.getString(R.string.error_required_field), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("create_non_member"));

        type(R.id.textTel, "61234567");
        click(R.id.imgSend);

        // On success the toast is shown, a non_members row is stored and the screen returns to
        // RegisterFragment.
        assertEquals(main.getString(R.string.msg_non_member_register), ShadowToast.getTextOfLatestToast());
        JsonObject stored = last(server.data("shop").root().getAsJsonArray("non_members"));
        assertEquals("kayan@example.com", stored.get("email").getAsString());
        assertTrue(shown() instanceof RegisterFragment);
    }

    @Test
    public void nonMemberRegistrationRefusedByTheServerShowsAnErrorAndStaysOnTheForm() {
        fillNonMemberForm("not-an-address");
        // Clears the toast record so the null check below sees only toasts from the send.
        ShadowToast.reset();

        click(R.id.imgSend);

        // A refusal comes as a dialog titled with the app name and carrying the server's message;
        // no toast, and the form stays.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals("invalid email address", shadowOf(dialog).getMessage().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof NonMemberRegisterFragment);
    }

    @Test
    public void nonMemberRegistrationWithTheServerUnreachableShowsServiceUnavailable() {
        fillNonMemberForm("kayan@example.com");
        // With the fixture stopped the post cannot connect, which the app reports as "service
        // unavailable".
        server.stop();

        click(R.id.imgSend);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("service unavailable", shadowOf(dialog).getMessage().toString());
        assertTrue(shown() instanceof NonMemberRegisterFragment);
    }

    // ------------------------------------------------------------------ renewal

    @Test
    public void expiredMemberRenewsThroughTheLanguageChoiceAndTheExpiryStaysUnchanged() {
        // The renewal form comes prefilled with the expired member's number and expiry date, with
        // keep-old-photo ticked.
        openRenewalForm();
        assertEquals("C30001", text(R.id.memborNo));
        assertEquals("2025-12-31", text(R.id.membordate));
        assertTrue(((CheckBox) view(R.id.btnOldimage)).isChecked());

        pickItem(R.id.txtRegister37, 0);
        click(R.id.btnAgree);
        click(R.id.imgSure);

        String post = request("/apis/register.php?at=renew");
        // use_old_photo=1 follows from the ticked box.
        assertTrue(post, post.contains("username=C30001") && post.contains("use_old_photo=1"));
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(pageShown().contains("Payment status: unpaid"));
        // Renewing leaves the account's expiry date unchanged while the new renew application
        // stays unpaid.
        JsonObject member = account("C30001");
        assertEquals("2025-12-31", member.get("expiry_date").getAsString());
        JsonObject application = last(server.data("member").root().getAsJsonArray("applications"));
        assertEquals("renew", application.get("type").getAsString());
        assertEquals("unpaid", application.get("status").getAsString());
    }

    @Test
    public void untickingKeepOldPhotoAsksForANewPhotoBeforeRenewing() {
        openRenewalForm();
        pickItem(R.id.txtRegister37, 0);
        click(R.id.btnAgree);

        // Unticking keep-old-photo makes a photo required, so confirm stops at mes0021 without
        // posting.
        click(R.id.btnOldimage);
        expectMessage(R.string.str_reg_mes0021);
        assertEquals(0, count("/apis/register.php?at="));

        pickPhoto(R.id.imgUploadfile);
        click(R.id.imgSure);

        String post = request("/apis/register.php?at=renew");
        assertTrue(post, post.contains("use_old_photo=0"));
        assertTrue(shown() instanceof WebViewFragment);
    }

    // ------------------------------------------------------------------ event sign-up

    @Test
    public void attendeeFormRequiresMemberNoNameCarAndEmailAndEditsARow() {
        openSignUp("A12345", "pass1234", "Spring gathering");
        click(R.id.or_adduser);
        assertTrue(shown() instanceof InsertMember);

        // Saving an empty form stops at each of the four fields in turn: member number, name, car,
        // then email.
        save();
        expectShown(R.string.Pfotmn);
        type(R.id.emenberId, "A12345");
        save();
        expectShown(R.string.Pfotmname);
        type(R.id.emenberName, "CHAN TAI MAN");
        save();
        expectShown(R.string.Pfotmncar);
        type(R.id.emenberCar, "A123");
        save();
        expectShown(R.string.Pfotmnemail);
        type(R.id.emenberEamil, "taiman@example.com");
        save();
        assertTrue(shown() instanceof OnlineRegistration);
        // With all four fields the save returns to the list with one row.
        assertEquals(1, attendees().getCount());

        // Tapping the row reopens the form filled from it; saving the edited name replaces that
        // row instead of adding a second.
        attendees().performItemClick(null, 0, 0);
        idle();
        assertEquals("CHAN TAI MAN", text(R.id.emenberName));
        type(R.id.emenberName, "CHAN DAI MAN");
        save();

        assertEquals(1, attendees().getCount());
        assertEquals("CHAN DAI MAN", ((TextView) attendees().getAdapter().getView(0, null, attendees())
                .findViewById(R.id.list_emenberName)).getText().toString());
    }

    @Test
    public void attendeeListStopsAtTheEventsLimitSwipeDeletesAndIsPricedByTheServer() {
        openSignUp("A12345", "pass1234", "Spring gathering");
        // Member and overseas prices for this event as served: 100 and 150 HKD.
        assertEquals("HKD$ 100", text(R.id.or_hkprice));
        assertEquals("HKD$ 150", text(R.id.or_hwprice));
        addAttendee("A12345", "CHAN TAI MAN", "A123", "taiman@example.com");
        addAttendee("B20001", "LIN MEI LING", "B200", "meiling@example.com");
        assertEquals(2, attendees().getCount());
        // At two attendees the add button hides, the event's limit in this fixture.
        assertEquals(View.GONE, view(R.id.or_adduser).getVisibility());

        // a leftward swipe on the second row shows its delete button, and a tap on it deletes
        ViewGroup row = (ViewGroup) attendees().getChildAt(1);
        List<View> before = shownButtons(row);
        swipeLeft(attendees(), row);
        List<View> buttons = shownButtons(row);
        buttons.removeAll(before);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        idle();
        assertEquals(1, attendees().getCount());
        assertEquals(View.VISIBLE, view(R.id.or_adduser).getVisibility());
        // Deleting a row brings the add button back.
        addAttendee("H80001", "HO KA LOK", "H800", "kalok@example.com");

        click(R.id.imgBarRight);

        // Checkout sends the remaining members' numbers joined by a comma in list order.
        assertTrue(request("JoinMemberActivity").contains("\"mem_number\":\"A12345,H80001\""));
        assertTrue(shown() instanceof AccountsMember);
        // a Hong Kong member pays the member price, an overseas member the overseas one
        assertEquals("HKD$ 250", text(R.id.price));
    }

    @Test
    public void attendeeWhoIsNotACurrentMemberIsRefused() {
        openSignUp("A12345", "pass1234", "Spring gathering");
        addAttendee("C30001", "LEUNG KAR FAI", "C300", "karfai@example.com");

        click(R.id.imgBarRight);

        expectShown(R.string.Invalidmember);
        assertTrue(shown() instanceof OnlineRegistration);
    }

    @Test
    public void currencyLabelSwitchesTheShownPricesBetweenHkdAndUsd() {
        openSignUp("A12345", "pass1234", "Spring gathering");

        // Each tap toggles the currency: 100 HKD shows as USD 13 and 150 HKD as USD 20, and a
        // second tap restores HKD.
        click(R.id.or_conversion);
        assertEquals("USD$ 13", text(R.id.or_hkprice));
        assertEquals("USD$ 20", text(R.id.or_hwprice));

        click(R.id.or_conversion);
        assertEquals("HKD$ 100", text(R.id.or_hkprice));
    }

    @Test
    public void paidCheckoutInEnglishShowsTheUnpaidPaymentPage() {
        // Stored language index 2 is the one whose payment request carries lang "en".
        RuntimeEnvironment.getApplication().getSharedPreferences("application language", 0)
                .edit().putInt("current_language", 2).commit();
        openSignUp("A12345", "pass1234", "Spring gathering");
        addAttendee("A12345", "CHAN TAI MAN", "A123", "taiman@example.com");
        click(R.id.imgBarRight);

        click(R.id.accountsmembe_price);

        String pay = request("PayMemberActivity");
        assertTrue(pay, pay.contains("\"lang\":\"en\"") && pay.contains("\"username\":\"A12345\""));
        JsonObject stored = last(server.data("member").root().getAsJsonArray("event_registrations"));
        // The stored amount is 100, the member price for one attendee.
        assertEquals(100, stored.get("amount").getAsInt());
        assertEquals("unpaid", stored.get("status").getAsString());
        assertTrue(shown() instanceof WebViewFragment);
        assertTrue(pageShown().contains("Payment status: unpaid"));
    }

    @Test
    public void paidCheckoutAnsweredAfterTheAppWentToTheBackgroundStillOpensThePaymentPage() {
        openSignUp("A12345", "pass1234", "Spring gathering");
        addAttendee("A12345", "CHAN TAI MAN", "A123", "taiman@example.com");
        click(R.id.imgBarRight);

        // No idle after the click: the activity is paused, stopped and its state saved first, so
        // the answer is handled after the app went to the background, and the payment page must
        // still appear.
        view(R.id.accountsmembe_price).performClick();
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnStop(main);
        app.callActivityOnSaveInstanceState(main, new Bundle());
        idle();

        assertTrue(shown() instanceof WebViewFragment);
    }

    @Test
    public void freeCheckoutEndsWithTheSuccessMessageAndTheEventShownAgain() {
        openSignUp("A12345", "pass1234", "Charity walk");
        // An empty member number is a non-member attendee; this free event prices that to HKD$ 0.
        addAttendee("", "WONG KA YAN", "Y111", "kayan@example.com");
        click(R.id.imgBarRight);
        assertEquals("HKD$ 0", text(R.id.price));

        click(R.id.accountsmembe_price);
        assertTrue(request("JoinMemberActivity").contains("\"cur\":\"hkd\""));

        expectShown(R.string.accountsmembe_success);
        // After success the event detail, found by tag, is visible again and no AccountsMember
        // fragment is left.
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("EventDetalFragment");
        assertTrue(detail.isVisible());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AccountsMember));
    }

    // ------------------------------------------------------------------ helpers

    /** The app from its launcher, with MainActivity given the "showFragment" extra. */
    private MainActivity startAt(int viewId) {
        skipTutorial();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // The intent LoadActivity starts for MainActivity is reused, with showFragment added, so
        // MainActivity gets what the launcher passes plus the extra.
        Intent intent = nextStarted(load);
        intent.putExtra("showFragment", viewId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The content fragment may appear only after setup returns, so this waits until lyFragment
        // holds one.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.lyFragment) != null);
        // main must be set before idle, which reads it.
        main = activity;
        idle();
        return activity;
    }

    private void openHongKongForm() {
        main = startAt(R.id.btnRegister);
        click(R.id.txt_hk);
        click(R.id.txtFanTi);
        assertTrue(shown() instanceof Register3Fragment);
    }

    /** Every required field of the HK form (not the agreement box). */
    private void fillForm(int birthYear) {
        type(R.id.txtRegister10, "陳小明");
        type(R.id.txtRegister12, "CHAN SIU MING");
        pickBirthDate(birthYear);
        pickItem(R.id.txtRegister17, 0);
        type(R.id.cardedit, "A1234567");
        type(R.id.txtRegister28, "Flat B, 12/F");
        type(R.id.txtRegister30, "Sunshine Building");
        pickItem(R.id.txtRegister37, 0);
        type(R.id.txtRegister46, "98765432");
        type(R.id.txtRegister52, "siuming@example.com");
        pickPhoto(R.id.imgUploadfile);
    }

    /** C30001 logs in on the login screen, is told the membership expired and taps "renew", then Chinese. */
    private void openRenewalForm() {
        main = startApp();
        menuRow(R.id.txt_loginin);
        type(R.id.editUserName, "C30001");
        type(R.id.editPwd, "expired1");
        click(R.id.btnLogin);
        // The NEGATIVE button of the expired-membership dialog is the one that leads to
        // RenewalFragment.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown() instanceof RenewalFragment);
        click(R.id.txtFanTi);
        assertTrue(shown() instanceof RenewalOVFragment);
    }

    /** A logged-in member opens the events from the menu, the event, and its sign-up. */
    private void openSignUp(String id, String password, String title) {
        login(id, password);
        main = startApp();
        menuRow(R.id.layout_activity);
        // The events list is wrapped for pull-to-refresh; items are read from its inner ListView.
        ListView events = ((PullToRefreshListView) view(R.id.listView1)).getRefreshableView();
        // Events arrive from the server, so this waits until the titled one is in the adapter.
        waitUntil(() -> position(events, title) >= 0);
        events.performItemClick(null, position(events, title), 0);
        idle();
        assertTrue(shown() instanceof EventDetalFragment);
        // The bar's right image on the event detail opens the sign-up form.
        click(R.id.imgBarRight);
        assertTrue(shown() instanceof OnlineRegistration);
    }

    private static int position(ListView events, String title) {
        // Checks the adapter on every step, so a list without an adapter yet gives -1 instead of
        // throwing; only clsEvent items are compared by title.
        for (int i = 0; events.getAdapter() != null && i < events.getAdapter().getCount(); i++) {
            Object item = events.getAdapter().getItem(i);
            if (item instanceof clsEvent && title.equals(((clsEvent) item).getTitle())) return i;
        }
        return -1;
    }

    /** A finger's leftward swipe across a row of a list. */
    private void swipeLeft(ListView list, View row) {
        // Vertical middle of the row, from 80% to 20% of the list's width; a 1000 px list swipes
        // from 800 through 500 to 200.
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.8f, to = list.getWidth() * 0.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, y, 0));
        // UP at the same time as the last MOVE ends the gesture where the finger stopped.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** The views in v that are shown and can be tapped. */
    private static List<View> shownButtons(View v) {
        List<View> out = new ArrayList<>();
        // Adds v before its children, so a tappable container and its tappable children are all
        // listed.
        if (v.isShown() && v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shownButtons(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private void addAttendee(String no, String name, String car, String email) {
        click(R.id.or_adduser);
        type(R.id.emenberId, no);
        type(R.id.emenberName, name);
        type(R.id.emenberCar, car);
        type(R.id.emenberEamil, email);
        save();
        assertTrue(shown() instanceof OnlineRegistration);
    }

    private void save() {
        // The bar's right text is the attendee form's save.
        click(R.id.textBarRight);
    }

    private ListView attendees() {
        return (ListView) view(R.id.or_list);
    }

    private void menuRow(int id) {
        main.getLeftMenuView().menu.getMenu().findViewById(id).performClick();
        idle();
    }

    private void idle() {
        // Idles, runs the fragment transactions that work committed, then idles again for anything
        // those transactions posted.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top in the content area. */
    private Fragment shown() {
        // Fragments are listed in add order, so the last added, visible one in lyFragment is the
        // one on top; null when none.
        List<Fragment> visible = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.lyFragment && f.isAdded() && !f.isHidden()).collect(Collectors.toList());
        return visible.isEmpty() ? null : visible.get(visible.size() - 1);
    }

    private View view(int id) {
        View v = shown().getView().findViewById(id);
        // The failure message names the missing id and the fragment searched.
        assertNotNull("no view " + main.getResources().getResourceEntryName(id) + " in " + shown(), v);
        return v;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The register screen's non-member form, filled in with this email address. */
    private void fillNonMemberForm(String email) {
        main = startAt(R.id.btnRegister);
        click(R.id.textNonMemberOnlineShop);
        type(R.id.textNameEN, "WONG KA YAN");
        type(R.id.textNameZH, "王嘉欣");
        type(R.id.textEmail, email);
        type(R.id.textTel, "61234567");
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the confirm image and expects the dialog with this message. */
    private void expectMessage(int messageRes) {
        // Every form check runs on the confirm image, so the message comes from the first field
        // still failing.
        click(R.id.imgSure);
        expectShown(messageRes);
    }

    private void expectShown(int messageRes) {
        // getLatestAlertDialog still returns a dialog dismissed earlier, so isShowing guards
        // against a stale one; dismissing afterwards makes the next check need a new dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(messageRes), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idle();
    }

    private void pickItem(int pickerId, int index) {
        click(pickerId);
        // Taps the item at this index in the list dialog the picker opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private void pickBirthDate(int year) {
        click(R.id.txtRegister15);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, since DatePicker months count from zero; only the year differs between
        // tests.
        picker.updateDate(year, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the photo image, chooses "album" and returns a small JPEG from the gallery. */
    private void pickPhoto(int imageId) {
        click(imageId);
        Dialog chooser = ShadowDialog.getLatestDialog();
        clickText(chooser.getWindow().getDecorView(), main.getString(R.string.sel_photo_album));
        idle();
        // The album choice must have started an activity for result, which is answered below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        // nanoTime makes each URI distinct, so a second photo in one test does not reuse the first
        // one's stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80×100 bitmap compressed as JPEG at quality 90, served through the shadow resolver
        // for the returned URI.
        Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Returns performClick's result, true only when the view has a listener, so the search
            // goes on past matching text that cannot be tapped.
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String pageShown() {
        WebView web = (WebView) view(R.id.webView1);
        // The page HTML is read from the last loadDataWithBaseURL call, not fetched from a URL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String request(String part) {
        // Keeps the most recent matching request; fails with every recorded request listed when
        // none matches.
        List<String> hits = server.requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
        assertFalse("no request " + part + " in " + server.requests(), hits.isEmpty());
        return hits.get(hits.size() - 1);
    }

    private int count(String part) {
        return (int) server.requests().stream().filter(r -> r.contains(part)).count();
    }

    private JsonObject account(String id) {
        for (JsonElement e : server.data("member").root().getAsJsonArray("accounts")) {
            // Accounts are matched on memberid; an unknown id fails the test.
            if (id.equals(e.getAsJsonObject().get("memberid").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no account " + id);
    }

    private static JsonObject last(JsonArray rows) {
        assertNotNull(rows);
        // Fails on a missing or empty array before taking the last row.
        assertTrue(rows.size() > 0);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }
}
