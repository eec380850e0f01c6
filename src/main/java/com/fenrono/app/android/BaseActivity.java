/*
 * Base for screens built from fragments under a sliding left menu and a bottom tab bar. Subclasses
 * supply findView, setUpView and initFragment, which onCreate calls in that order before it builds
 * the menu, sets up fragments and creates the analytics tracker. Back-stack fragments are saved
 * under their entry names and restored with all but the top one hidden. On every resume, and on an
 * EventCheckConfigAgain event, it fetches the app config and either switches to the campaign
 * screen or applies the shop and member-card flags.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.ILanguageChanged;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.utils.bus.EventCheckConfigAgain;
import com.fenrono.app.android.view.BottomTabView;
import com.fenrono.app.android.view.LeftMenuView;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends FragmentActivity implements ILanguageChanged, IFActivty{
    public Fragment mCuFragment;
    /**
     * Set through setLevel. Level 1 disables swiping the menu open, and any other value allows it.
     */
    protected int mLevel = 0;
    
    protected Context mContext;
    protected LeftMenuView mLeftMenuView;
    /**
     * Hides the keyboard before going back, so it does not stay open over the previous screen.
     */
    protected View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemMethod.hideSoftInput(mContext);
            onBackPressed();
        }
    };
    protected FragmentManager fm;
    protected FragmentTransaction ft;

    protected Tracker mTracker;
    protected BottomTabView mBottomTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the subclass hooks run, and released in onDestroy.
        EventBus.getDefault().register(this);
        mContext = this;
        findView();
        setUpView();
        LanguageSetting.initialization(this);
        ExitApplication.getInstance().addActivity(this);
        // The menu is built after setUpView, so it is still null inside a subclass's findView and
        // setUpView.
        mLeftMenuView = new LeftMenuView(mContext);

        fm = getSupportFragmentManager();
        // With no saved state the subclass builds its fragments. Otherwise the fragments come back
        // from the bundle that saveFragments filled.
        if (savedInstanceState == null) {
            initFragment(); 
        } else {
            restoreFragments(savedInstanceState);
        }

        // The tracker exists only from here on, so setLevel, which uses it, must not be reached
        // from initFragment or the other hooks above.
        mTracker = GoogleAnalytics.getInstance(this).newTracker(GoogleAnalyticsApp.getPropertyId());
        mTracker.setScreenName(getLocalClassName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
    	EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen language so resources for this activity resolve
        // in that language.
        super.attachBaseContext(LanguageSetting.attachBaseContext(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        
        // Re-reads the server config on every resume, so a change to campaign mode takes effect
        // when the user returns.
        checkConfigAgain();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFragments(outState);
    }

    public abstract void initFragment();
    public abstract void findView();
    public abstract void setUpView();

    /**
     * Uses each back-stack entry's name both as the fragment tag to look up and as the bundle key.
     * Entries with no fragment under that tag are skipped.
     */
    private void saveFragments(Bundle outState) {
        fm = getSupportFragmentManager();
        int tabs = fm.getBackStackEntryCount();
        if (tabs > 0) {
            for (int i = 0; i < tabs; i++) {
                FragmentManager.BackStackEntry appBackStackEntry = fm.getBackStackEntryAt(i);
                Fragment tabFragment = fm.findFragmentByTag(appBackStackEntry.getName());
                if (tabFragment != null) {
                    fm.putFragment(outState, appBackStackEntry.getName(), tabFragment);
                }
            }
        }
    }

    /**
     * Hides every restored back-stack fragment except the top one, so only the current tab is
     * visible. For example, with 3 entries, entries 0 and 1 are hidden and 2 stays shown.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_tab_in, R.anim.fragment_tab_out);
        int tabs = fm.getBackStackEntryCount();
        if (tabs > 0) {
            for (int i = 0; i < tabs; i++) {
                FragmentManager.BackStackEntry appBackStackEntry = fm.getBackStackEntryAt(i);
                Fragment tabFragment = fm.getFragment(savedInstanceState, appBackStackEntry.getName());
                if (i == tabs -1)
                    continue;
                if (tabFragment != null) {
                    ft.hide(tabFragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Level 1 disables swiping the sliding menu open, and any other level allows a full-screen
     * swipe. The screen name is the fragment tag, or else the class name, with the package prefix
     * removed. For example, "com.fenrono.app.android.x.HomeFragment" becomes "x.HomeFragment".
     */
    public void setLevel(int level, Fragment pCuFragment) {
        mLevel = level;
        mCuFragment = pCuFragment;
        String screenName = mCuFragment.getTag() != null ? mCuFragment.getTag() : pCuFragment.getClass().getName();
        if (screenName.indexOf(".") > 0) {
            screenName = screenName.replace("com.fenrono.app.android.", "");
        }
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        if (level == 1) {
            mLeftMenuView.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else {
            mLeftMenuView.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }

    public SlidingMenu getBaseSlideMenu() {
        return mLeftMenuView.menu;
    }

    public Fragment getCurFragment() {
        return mCuFragment;
    }

    /**
     * mBottomTabView is not assigned in this class. A subclass must set it before this,
     * resetBottomTabView or updateBottomTabView is called.
     */
    public void hideTabBar(boolean isHide) {
        if (isHide) {
            mBottomTabView.setVisibility(View.GONE);
        } else {
            mBottomTabView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LeftMenuView getLeftMenuView() {
        return mLeftMenuView;
    }

    @Override
    public void onLanguageChanged() {
        // Cached single-language data is cleared first, so the menu, tab bar and fragments that
        // refresh next reload text in the new language.
        DataManager.clearSingleLanguageData();

        if (mLeftMenuView != null)
            mLeftMenuView.onLanguageChanged();

        if (mBottomTabView != null)
            mBottomTabView.onLanguageChanged();
        
        AppLog.d("### RECREATE NOW");
        // The restart is done once, by mLeftMenuView.onLanguageChanged above (a new MainActivity
        // when the language changed), so the loop below still reaches the current fragments.
        AppLog.d("### RECREATE NOW 2");
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> mfList = fm.getFragments();

        // Reaches only the fragments this activity's manager holds directly, and refreshes each
        // one that implements ILanguageChanged.
        for (Fragment fragment : mfList) {
            if (fragment != null && fragment instanceof ILanguageChanged) {
                System.out.print("Fragment List:" + fragment.toString());
                AppLog.d("### Fragment List:" + fragment.toString());
                ((ILanguageChanged) fragment).onLanguageChanged();
            }
        }
    }

    public void resetBottomTabView() {
        mBottomTabView.clearStatus();
    }

    public void updateBottomTabView() {
        mBottomTabView.update();
    }
    
    @Subscribe
    public void onEventMessage(EventCheckConfigAgain event) {
        if (event != null) {
            checkConfigAgain();
        }
    }
    
    /**
     * The result arrives asynchronously, possibly after the activity is gone, which is why the
     * view updates below check isDestroyed.
     */
    public void checkConfigAgain() {
        CommonDM.getAppConfig(this, new ApiService.ApiResult<AppConfigModel>() {
            @Override
            public void onSuccess(AppConfigModel result) {
                AppLog.d("### Result of App Config online_shop " + result.online_shop);
                AppLog.d("### Result of App Config show_emember_card " + result.show_emember_card);
                
                // Campaign mode takes over the app by opening the campaign page from campaign_url
                // and closing this screen.
                if (result.campaign_mode_status == true) { 
                	CampaignActivity.startActivity(getActivity(), "", result.campaign_url);
                    finish();
                } else {
                    // The shop flag is stored only when the tab bar exists and the activity is
                    // alive, so with no tab bar Configure keeps its previous value.
                    if (mBottomTabView != null && !isDestroyed()) {
                        Configure.sIsHideSignUpAndShop = result.online_shop;
                        mBottomTabView.showHideShop(result.online_shop);
                    }
                    // Unlike the shop flag, this one is stored every time, and the menu then
                    // redraws from it through updateLoginStatus.
                    Configure.sIsShowMemberCardMenu = result.show_emember_card;
                    
                    if (mLeftMenuView != null && !isDestroyed()) { 
                        mLeftMenuView.updateLoginStatus();
                    }
                } 
            } 
            
            @Override
            public void onFail(String msg) {
                AppLog.d("### Result of App Config online_shop " + msg);
            }
        });
    }

    /**
     * Gives the anonymous config callback a reference to this activity.
     */
    public Activity getActivity() {
        return this;
    }
}
