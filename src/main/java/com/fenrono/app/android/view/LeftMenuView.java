/*
 * Builds a left-side sliding drawer, attaches it to the Activity passed in and shows the menu
 * layout inside it. It wires the entries and keeps the header in step with the stored login state
 * and the current language. Most entries share one listener. Inside MainActivity it closes the
 * drawer and calls showFragment with the clicked view's id. From any other Activity it restarts
 * MainActivity with that id as the "showFragment" extra and finishes itself. A logged-in state
 * copies stored cookies into the WebView CookieManager and loads the avatar. A logged-out state
 * hides the member entries and revokes the push registration in the background.
 */
package com.fenrono.app.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.MainActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.ILanguageChanged;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.unit.webservice.RegisterAPIHelper;
import com.fenrono.app.android.utils.CookiesHepler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class LeftMenuView implements ILanguageChanged {
    public SlidingMenu menu;
    private Context mContext;
    private View convertView;
    private LinearLayout layout_my;
    private LinearLayout layout_about, layout_activity, layout_contact,
            layout_more, layout_discuss,
            layout_videochannel;

    private LinearLayout lyGiveScore;

    private LinearLayout lyShareApp;
    private TextView btnLogin, btnLogou;
    private TextView btnRegister;
    private ImageView img_head;
    private TextView txt_user;

    private FragmentManager fm;
    private LinearLayout layout_mycard;
    private LinearLayout layout_language;
    private int currentLanguage;

    private TextView txtMyAccount, lblAboutAWC, txtAboutMemberCenter, txtActivityHighlights,
            txtContactUs, txtDiscussions, txtGiveScore, txtShareApp, txtMore, txtLanguage;


    /**
     * The context must be an Activity that is also a FragmentActivity, because it is cast to both.
     * findViews must run before setupView, which attaches listeners and sets the login state
     * through updateLoginStatus. currentLanguage is captured last and later tells
     * onLanguageChanged whether the language really changed.
     */
    public LeftMenuView(Context context) {
        mContext = context;
        LayoutInflater li = LayoutInflater.from(mContext);
        // Inflated with no parent because the SlidingMenu takes ownership of this view through
        // setMenu below.
        convertView = li.inflate(R.layout.layout_slide_menu, null);

        menu = new SlidingMenu(mContext);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);

        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the Activity's content area while the drawer is open.
        menu.attachToActivity((Activity) mContext, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(convertView);
        fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        findViews(convertView);
        setupView();
        currentLanguage = LanguageSetting.mCurLanguage;
    }


    public void findViews(View view) {
        img_head = (ImageView) view.findViewById(R.id.img_head);
        txt_user = (TextView) view.findViewById(R.id.txt_user);
        layout_my = (LinearLayout) view.findViewById(R.id.layout_my);
        layout_about = (LinearLayout) view.findViewById(R.id.layout_about);
        layout_activity = (LinearLayout) view
                .findViewById(R.id.layout_activity);
        layout_contact = (LinearLayout) view.findViewById(R.id.layout_contact);
        layout_discuss = (LinearLayout) view.findViewById(R.id.layout_discuss);
        layout_videochannel = (LinearLayout) view.findViewById(R.id.layout_videochannel);
        layout_more = (LinearLayout) view.findViewById(R.id.layout_more);
        lyGiveScore = (LinearLayout) view.findViewById(R.id.lyGiveScore);
        lyShareApp = (LinearLayout) view.findViewById(R.id.lyShareApp);
        layout_language = (LinearLayout) view.findViewById(R.id.lyLanguage);
        layout_mycard = (LinearLayout) view.findViewById(R.id.layout_card);
        btnLogin = (TextView) view.findViewById(R.id.txt_loginin);
        btnLogou = (TextView) view.findViewById(R.id.txt_loginout);
        btnRegister = (TextView) view.findViewById(R.id.btnRegister);

        txtMyAccount = (TextView) view.findViewById(R.id.txtMyAccount);
        lblAboutAWC = (TextView) view.findViewById(R.id.lblAboutAWC);
        txtAboutMemberCenter = (TextView) view.findViewById(R.id.txtAboutMemberCenter);
        txtActivityHighlights = (TextView) view.findViewById(R.id.txtActivityHighlights);
        txtContactUs = (TextView) view.findViewById(R.id.txtContactUs);
        txtDiscussions = (TextView) view.findViewById(R.id.txtDiscussions);
        txtGiveScore = (TextView) view.findViewById(R.id.txtGiveScore);
        txtShareApp = (TextView) view.findViewById(R.id.txtShareApp);
        txtMore = (TextView) view.findViewById(R.id.txtMore);
        txtLanguage = (TextView) view.findViewById(R.id.txtLanguage);
        // The label joins the localized word for language and the current language name with a
        // hyphen, for example "Language-English".
        txtLanguage.setText(txtLanguage.getContext().getString(R.string.str_language) + "-" + LanguageSetting.getCurLanguage());

    }

    @Override
    public void onLanguageChanged() {
        btnLogin.setText(R.string.str_login);
        btnLogou.setText(R.string.str_logout);
        btnRegister.setText(R.string.str_register);

        txtMyAccount.setText(R.string.my_account);
        lblAboutAWC.setText(R.string.about_awc);
        txtAboutMemberCenter.setText(R.string.about_member_center);
        txtActivityHighlights.setText(R.string.activity_highlights);
        txtContactUs.setText(R.string.contact_us);
        txtDiscussions.setText(R.string.discussions);
        txtGiveScore.setText(R.string.give_score);
        txtShareApp.setText(R.string.share_app);
        txtMore.setText(R.string.more);
        txtLanguage.setText(txtLanguage.getContext().getString(R.string.str_language) + "-" + LanguageSetting.getCurLanguage());

        if (currentLanguage != LanguageSetting.mCurLanguage) {
            currentLanguage = LanguageSetting.mCurLanguage;
            Activity mActivity = (Activity) mContext;
            Intent mIntent = new Intent(mContext, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and any
            // activities above it are removed, rather than a second one being stacked.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses the same "showFragment" extra key as the menu listener, here with the language
            // label's id.
            mIntent.putExtra("showFragment", txtLanguage.getId());
            mActivity.startActivity(mIntent);
            // 開啟退出動畫
            mActivity.overridePendingTransition(R.anim.awc_slide_left_enter, R.anim.awc_slide_left_exit);
            mActivity.finish();
        }
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Inside MainActivity the drawer is closed with animation and the view id picks the
            // fragment directly, so no Activity restart is needed.
            if (mContext instanceof MainActivity) {
                menu.showContent(true);
                ((MainActivity) mContext).showFragment(v.getId());
            } else {
                // From any other Activity the id travels as an extra, and the current Activity is
                // finished after the slide transition is set.
                Activity mActivity = (Activity) mContext;
                Intent mIntent = new Intent(mContext, MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("showFragment", v.getId());
                mActivity.startActivity(mIntent);
                // 開啟退出動畫
                mActivity.overridePendingTransition(R.anim.awc_slide_left_enter, R.anim.awc_slide_left_exit);
                mActivity.finish();
            }

        }
    };

    /**
     * Login, register, card, account and the section entries all go through menuClickListener, so
     * their layout ids are what select the target screen. Logout, language, rating and sharing
     * have their own handlers.
     */
    public void setupView() {

        btnLogou.setOnClickListener(btnLogouListener);
        btnLogin.setOnClickListener(menuClickListener);
        btnRegister.setOnClickListener(menuClickListener);
        layout_mycard.setOnClickListener(menuClickListener);
        layout_my.setOnClickListener(menuClickListener);
        layout_about.setOnClickListener(menuClickListener);
        layout_activity.setOnClickListener(menuClickListener);
        layout_contact.setOnClickListener(menuClickListener);
        layout_discuss.setOnClickListener(menuClickListener);
        layout_more.setOnClickListener(menuClickListener);
        layout_videochannel.setOnClickListener(menuClickListener);
        layout_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language label is handed to the dialog along with the current language.
                LanguageSetting.showLanguageDialog(mContext, LanguageSetting.mCurLanguage, txtLanguage);
            }
        });
        lyGiveScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                menu.showContent(true);
                // Opens the app's store listing, built from this app's own package name, after
                // closing the drawer.
                SystemMethod.openWebsite(
                        mContext,
                        "http://play.google.com/store/apps/details?id="
                                + mContext.getPackageName());

            }
        });
        lyShareApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared text has three parts separated by CRLF: a fixed promotional sentence,
                // the localized download line, and Configure.HOST followed by "/app/".
                String sTemp = "讓你分秒緊貼華仔天地的最新資訊，追蹤華仔的最新動向及消息，會員並可即時購買限量產品。";
                sTemp += "\r\n";
                sTemp += mContext.getString(R.string.share_dl_app);
                sTemp += "\r\n";
                sTemp += Configure.HOST + "/app/";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sTemp);
                sendIntent.setType("text/plain");
                // A null title lets the system chooser use its default heading.
                Intent chooser = Intent.createChooser(sendIntent, null);
                mContext.startActivity(chooser);
                menu.showContent(true);
            }
        });

        updateLoginStatus();
        // The register button stays hidden in both login states. setLogoutStatus would otherwise
        // have made it visible.
        btnRegister.setVisibility(View.GONE);
    }

    /**
     * Only the presence of a stored clsUser decides the state; nothing is checked against the
     * server here.
     */
    public void updateLoginStatus() {
        clsUser user = UserKeeper.getClsUser(mContext);
        if (user != null) {
            setLoginStatus();
        } else {
            setLogoutStatus();
        }
    }

    public void setLoginStatus() {
        img_head.setImageResource(R.drawable.awc_phone02);
        txt_user.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.GONE);
        layout_my.setVisibility(View.VISIBLE);
        btnRegister.setVisibility(View.GONE);
        btnLogou.setVisibility(View.VISIBLE);
        // Shows the member name and login ID on two lines.
        String sUsername = UserKeeper.getMemberName(mContext)+"\n"+UserKeeper.getLoginID(mContext);
        txt_user.setText(sUsername);

        showHideCard(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        UserKeeper.getUserCookie(mContext);

        // Each stored cookie string is set for the site, and cookies are flushed after every one
        // so they reach WebView storage.
        for (String cookie : UserKeeper.getUserCookie(mContext)) {
            AppLog.d("## Set Cookie");
            cookieManager.setCookie("https://www.fanclub.example", cookie);


            CookiesHepler.flushCookies();

        }

        clsUser clsUser = UserKeeper.getClsUser(mContext);

        // With DiskCacheStrategy.NONE, Glide neither reads nor writes its disk cache for the
        // avatar, so each load fetches it again. The default head image shows until the load
        // finishes.
        Glide.with(mContext).load(clsUser.getAvatar()).placeholder(R.drawable.awc_phone02)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(img_head);
        AppLog.d(clsUser.getAvatar());
    }

    /**
     * Changes the card entry only when Configure.sIsShowMemberCardMenu is true. When it is false,
     * the visibility from the layout is left untouched.
     */
    public void showHideCard(boolean isLogin) {
        if (Configure.sIsShowMemberCardMenu) {
            if (isLogin) {
                layout_mycard.setVisibility(View.VISIBLE);
            } else {
                layout_mycard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Besides hiding member-only entries, every call starts a LogoutTask. This includes the call
     * made during construction when no user is stored.
     */
    public void setLogoutStatus() {
        img_head.setImageResource(R.drawable.awc_phone02);
        txt_user.setVisibility(View.GONE);
        btnLogin.setVisibility(View.VISIBLE);
        layout_my.setVisibility(View.GONE);
        btnRegister.setVisibility(View.VISIBLE);
        btnLogou.setVisibility(View.GONE);
        showHideCard(false);
        btnRegister.setVisibility(View.GONE);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on
        // the default serial executor.
        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public View.OnClickListener btnLogouListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored user is cleared first, so any later updateLoginStatus call also sees the
            // logged-out state.
            UserKeeper.clearUserLogout(mContext);
            setLogoutStatus();
        }

    };

    /**
     * Fetches the JPush registration ID and asks RegisterAPIHelper to revoke it. Any exception is
     * only printed. There is no onPostExecute, so the result never touches the UI.
     */
    class LogoutTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String id = JPushInterface.getRegistrationID(mContext);
            try {
                new RegisterAPIHelper().revokePushToken(mContext, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }
}
