/*
 * Hosts the app's main screen: a bottom tab bar above one fragment container (R.id.lyFragment)
 * that starts with HomeFragment and is swapped by showFragment according to a view id. On creation
 * it can jump straight to a tab passed as the "showFragment" int extra, and it renews the forum
 * login in the background with the stored credentials. Each resume records the "Home" screen with
 * Firebase Analytics, refreshes the tab bar and, for a logged-in member, reloads the blocked-user
 * list into Configure.block_users. The back key walks a small ladder: close the side menu, confirm
 * exit at level 0, or let the current fragment handle it at level 1.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.fragment.AboutCenterFragment;
import com.fenrono.app.android.fragment.ContactFragment;
import com.fenrono.app.android.fragment.HomeFragment;
import com.fenrono.app.android.fragment.LoginFragment;
import com.fenrono.app.android.fragment.MoreFragment;
import com.fenrono.app.android.fragment.MyAccountFragment;
import com.fenrono.app.android.fragment.RegisterFragment;
import com.fenrono.app.android.fragment.TrackFragment;
import com.fenrono.app.android.fragment.v2.ActivityEventFragment;
import com.fenrono.app.android.fragment.v2.MemberCardFragment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.OnBackPress;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.SimpleBackgroundTask;
import com.fenrono.app.android.utils.bus.EventUpdateNotifiationBubble;
import com.fenrono.app.android.view.BottomTabView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.ReportDM;
import com.fenrono.app.android.webservice.UserWSHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

import sanvio.libs.view.InputMethodLayout;

public class MainActivity extends BaseActivity {

    protected InputMethodLayout mInputMethodLayout;
    private AlertDialog alert;
    /**
     * Hides the bottom tab bar while the input layout reports isShow as true and shows it again
     * otherwise, so the bar stays out of view for as long as that layout reports the shown state.
     */
    private InputMethodLayout.OnSizeChangedListenner mSizeChangedListenner = new InputMethodLayout.OnSizeChangedListenner()
    {
        @Override
        public void onSizeChange(boolean isShow, int w, int h) {
            hideTabBar(isShow);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so any view lookups made during the superclass's
        // onCreate already find the inflated views.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Log.d("AA", "INTENT : " + intent.getExtras());
        if(intent != null) {
            // -1 is the "no tab requested" sentinel; any other value is treated as one of the view
            // ids handled by showFragment, e.g. R.id.layout_card opens the member card.
            int showFragment = intent.getIntExtra("showFragment",-1);
            if(showFragment!=-1) {
                showFragment(showFragment);
            }
        }

        // Runs after the optional tab switch; the login call itself happens on a background task,
        // so onCreate does not wait for it.
        refreshCookies();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("AA", "INTENT : " + intent.getExtras());
    }

    /**
     * Only logged-in members fetch the list. On success the shared Configure.block_users is
     * replaced by a new list holding each entry's block_user_id string in server order; an entry
     * that fails JSON parsing is skipped and the rest still load. On failure nothing changes, so
     * the previous list stays in place. Called from every onResume.
     */
    private void checkBlackList(){
        if(UserKeeper.GetLoginStatus(this)==UserKeeper.MEMBER_LOGINED) {
            ReportDM.getBlocked_users(this, new ApiService.ApiResult<JSONArray>() {
                @Override
                public void onSuccess(JSONArray result) {
                    // A new list rather than clearing the old one, so after each success the
                    // contents match only this response and a user no longer returned by the
                    // server drops out.
                    Configure.block_users = new ArrayList<>();
                    for(int i=0; i<result.length();i++){
                        try {
                            AppLog.d("### : " + result.get(i));
                            AppLog.d("### : " + result.getJSONObject(i).getString("block_user_id"));
                            Configure.block_users.add(result.getJSONObject(i).getString("block_user_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    System.out.println(result);
                }

                @Override
                public void onFail(String message) {
                }
            });
        }
    }

    private void refreshCookies() {
        new SimpleRefreshCookies(this).execute();
    }

    /**
     * Background task that renews the forum session: when the stored login ID is a non-empty
     * string it calls UserWSHelper.forumLogin with the stored ID and password; with no stored ID
     * it does nothing. onSuccess is empty because nothing on screen depends on the outcome.
     */
    private class SimpleRefreshCookies extends SimpleBackgroundTask<Void> {

        public SimpleRefreshCookies(Activity activity) {
            super(activity);
        }

        @Override
        protected Void onRun(Object... objects) {

            if (UserKeeper.getLoginID(getActivity()).length() > 0) {
                AppLog.d("Refresh Cookies");
                UserWSHelper uwh = new UserWSHelper(mContext);
                uwh.forumLogin(UserKeeper.getLoginID(getActivity()), UserKeeper.getLoginPwd(getActivity()));
            }
            return null;
        }

        @Override
        protected void onSuccess(Void v) {

        }
    }

    /**
     * Resolves the host part of the given URL by a DNS lookup on a background thread and only
     * prints the result; a malformed URL or an unknown host prints the exception message and the
     * task still finishes with null.
     */
    private class CheckIP extends SimpleBackgroundTask<Void> {

        private String url;
        public CheckIP(Activity activity, String url) {
            super(activity);
            this.url = url;
        }

        @Override
        protected Void onRun(Object... objects) {

            InetAddress address;
            try {
                System.out.println(url);
                address = InetAddress.getByName(new URL(url).getHost());
                System.out.println("Public IP Address of: " + address);

            } catch (MalformedURLException e) {
                System.out.println(e.getMessage());
            } catch (UnknownHostException e) {
                System.out.println(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onSuccess(Void v) {

        }
    }

    /**
     * connection must be a full URL, because CheckIP parses it with new URL(...) and looks up only
     * its host part.
     */
    public void checking(String connection) {
        new CheckIP(this, connection).execute();
    }


    @Override
    public void findView() {
        mBottomTabView = (BottomTabView) findViewById(R.id.mainBarView1);
        mInputMethodLayout = (InputMethodLayout) findViewById(R.id.LinearLayout1);
    }

    @Override
    public void setUpView() {
        mInputMethodLayout.setOnSizeChangedListenner(mSizeChangedListenner);
    }

    /**
     * Starts with HomeFragment under the tag "HomeFragment"; commitAllowingStateLoss lets the
     * commit go through even after the activity state has been saved, accepting that the change
     * may be lost on restore.
     */
    @Override
    public void initFragment() {
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        ft.replace(R.id.lyFragment, new HomeFragment(),"HomeFragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void hideTabBar(boolean hide) {
        if (hide) {
            mBottomTabView.setVisibility(View.GONE);
        } else {
            mBottomTabView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the back key is intercepted. An open left menu is closed first and consumes the key.
     * Otherwise mLevel decides: 0 shows an exit confirmation, 1 gives a current fragment
     * implementing OnBackPress the chance to handle it, and 2 or any other level falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mLeftMenuView.menu.isMenuShowing()) {
                mLeftMenuView.menu.showContent(true);
                return true;
            }

            if (mLevel == 0) {

            	// A new dialog is built on each press at level 0; the positive button finishes the
            	// activity, and the negative one has an empty listener, so the dialog just closes
            	// and the app stays open.
            	alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getResources().getString(R.string.dialogtitle));
                alert.setMessage(getResources().getString(R.string.dialogdetail));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialogsure), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialogcancle), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
                return true;
            } else if (mLevel == 1) {

                // Returning true means the default back behaviour never runs for such a fragment;
                // it has to do its own navigation in onBackPress.
                if (mCuFragment instanceof OnBackPress) {
                    ((OnBackPress) mCuFragment).onBackPress();
                    return true;
                }

                return super.onKeyDown(keyCode, event);

            } else if (mLevel == 2) {
                return super.onKeyDown(keyCode, event);
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * tab is a view id, not an index. The tab bar state is reset and refreshed before the switch,
     * and the transaction is always committed, even when a case adds nothing to it: the forum case
     * opens a web page instead, and an unknown id matches no case, so the commit is empty and the
     * current fragment stays.
     */
    public void showFragment(int tab) {

        mBottomTabView.clearStatus();
        mBottomTabView.update();

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        switch (tab) {
            case R.id.layout_discuss:
                // The forum is not a fragment: its URL is Configure.HOST plus "/forum/" and is
                // handed to SystemMethod.openWebsite.
                String url = Configure.HOST + "/forum/";
                SystemMethod.openWebsite(mContext, url);
                break;
            case R.id.layout_videochannel:
                ft.replace(R.id.lyFragment, TrackFragment.start(1));
                break;
            case R.id.layout_contact:
                // An existing ContactFragment found by tag is shown again rather than recreated,
                // keeping its state; otherwise a new one replaces the container content under that
                // tag so the next lookup finds it. The cases after this one construct a new
                // fragment on every call and add it without a tag.
                Fragment F = fm.findFragmentByTag("ContactFragment");
                if (F != null && F instanceof ContactFragment) {
                    ContactFragment fragment = (ContactFragment) F;
                    ft.show(fragment);
                    break;
                } else {
                    ContactFragment fragment = new ContactFragment();
                    ft.replace(R.id.lyFragment, fragment,"ContactFragment");
                    break;
                }
            case R.id.layout_about:
                AboutCenterFragment fragmentx = new AboutCenterFragment();
                ft.replace(R.id.lyFragment, fragmentx);
                break;
            case R.id.layout_more:
                MoreFragment fragmentm = new MoreFragment();
                ft.replace(R.id.lyFragment, fragmentm);
                break;
            case R.id.layout_my:
                MyAccountFragment fragmentma = new MyAccountFragment();
                ft.replace(R.id.lyFragment, fragmentma);
                break;

            case R.id.btnRegister:
                RegisterFragment rf = new RegisterFragment();
                ft.replace(R.id.lyFragment, rf);
                break;
            case R.id.txt_loginin:
                LoginFragment fragment = new LoginFragment();
                ft.replace(R.id.lyFragment, fragment);
                break;

            case R.id.layout_card:
                MemberCardFragment memberCardFragment = new MemberCardFragment();
                ft.replace(R.id.lyFragment, memberCardFragment);
                break;

            case R.id.layout_activity:
                ActivityEventFragment activityEventFragment = new ActivityEventFragment();
                ft.replace(R.id.lyFragment, activityEventFragment);
                break;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Runs on first show and on every return to this activity, so the analytics screen record, the
     * tab bar refresh and the blocked-user reload happen each time; mBottomTabView is checked for
     * null before use.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppLog.d("### Home");

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Home", null);

        if (mBottomTabView != null) {
            mBottomTabView.update();
        }

        checkBlackList();
    }

    /**
     * EventBus subscriber: each EventUpdateNotifiationBubble posted on a bus this activity is
     * registered with refreshes the tab bar; a null event is ignored.
     */
    @Subscribe
    public void onEventMessage(EventUpdateNotifiationBubble event) {
        if (event != null) {
            mBottomTabView.update();
        }
    }
}
