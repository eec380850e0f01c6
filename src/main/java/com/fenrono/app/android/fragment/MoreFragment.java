/*
 * Builds the More settings screen: language choice, push notifications on and off through JPush,
 * the tutorial, legal and clause pages, and the app version. onCreateView finds every widget,
 * wires the listeners and sets the push toggle from JPush's current state. onLanguageChanged later
 * re-reads the same string resources, so the labels follow a new language without rebuilding the
 * view. Pages opened from here are added over this fragment by replaceFragment, which hides it
 * rather than removing it, so Back restores it. In JPush debug mode an extra row shows the push
 * registration ID for copying, and repeated title taps copy it as well.
 */
package com.fenrono.app.android.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.IFActivty;
import com.fenrono.app.android.R;
import com.fenrono.app.android.TutorialActivity;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.ILanguageChanged;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.SystemMethod;
import com.fenrono.app.android.view.LeftMenuView;
import com.fenrono.app.android.view.TitleBarView;

import sanvio.libs.util.ToastUtils;

/**
 * Implements ILanguageChanged so that onLanguageChanged can refresh the labels in place.
 */
public class MoreFragment extends Fragment implements
        ILanguageChanged {

    /**
     * Reloaded from resources on each language change so it follows the current locale.
     */
    private String[] fontsize;

    private TextView txtLanguage, btnON, btnOFF, lblLanguage, lblNotice,
            lblNoticeDetail, lblTeach, lblRule;
    /**
     * Taken from the host activity in onCreateView; the language dialog is created with it.
     */
    private Context mContext;
    /**
     * The root view is kept so that onLanguageChanged and the debug copy listener can look widgets
     * up again.
     */
    private View view;
    private TitleBarView titleBarView;
    private LeftMenuView mLeftMenuView;
    private RelativeLayout clause;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    private TextView versions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.mContext = getActivity();

        view = inflater.inflate(R.layout.fragment_more, container, false);
        txtLanguage = (TextView) view.findViewById(R.id.txtLanguage);
        btnON = (TextView) view.findViewById(R.id.btnON);
        btnOFF = (TextView) view.findViewById(R.id.btnOFF);
        lblLanguage = (TextView) view.findViewById(R.id.lblLanguage);
        lblNotice = (TextView) view.findViewById(R.id.lblNotice);
        lblNoticeDetail = (TextView) view.findViewById(R.id.lblNoticeDetail);
        lblTeach = (TextView) view.findViewById(R.id.lblTeach);
        lblRule = (TextView) view.findViewById(R.id.lblRule);
        titleBarView = (TitleBarView) view.findViewById(R.id.titleBarView);
        // The left button toggles the side menu through clickListener.
        titleBarView.setupImgBarLeft(0, clickListener);
        titleBarView.setupImgBarRight(View.GONE, null);
        titleBarView.setTitle(R.string.more);

        // Tapping the title more than ten times copies the push registration ID
        titleBarView.setTitleOnClickListener(new View.OnClickListener() {
            // The counter lives in this listener instance. It keeps counting, so every tap from
            // the eleventh on copies again, and it only starts over when onCreateView builds a new
            // listener.
            private int clickTime = 0;

            @Override
            public void onClick(View v) {
                this.clickTime++;
                if(clickTime > 10){
                    String token = JPushInterface.getRegistrationID(getActivity());
                    setClipboard(getActivity(),token);
                    ToastUtils.showToast(getActivity(), "Copied");
                }

                AppLog.d("### click Time : " + clickTime);


            }

        });

        view.findViewById(R.id.layoutTutorial).setOnClickListener(
                this.menuClickListener);
        txtLanguage.setOnClickListener(this.menuClickListener);
        view.findViewById(R.id.lyONOFF).setOnClickListener(this.menuClickListener);

        // The two labels mirror JPush's state, with the enabled one marking the current setting. A
        // stopped push service therefore enables btnOFF and disables btnON, and lyONOFF relies on
        // this when it toggles.
        if (JPushInterface.isPushStopped(getActivity())) {
            btnON.setEnabled(false);
            btnOFF.setEnabled(true);
        } else {
            btnON.setEnabled(true);
            btnOFF.setEnabled(false);
        }

        fontsize = getResources().getStringArray(R.array.font_size);
        txtLanguage.setText(LanguageSetting.getCurLanguage());
        // The host activity must implement IFActivty, or this cast throws. The side menu it
        // returns is what the title bar's left button opens and closes.
        mLeftMenuView = ((IFActivty) getActivity()).getLeftMenuView();

        clause = (RelativeLayout) view.findViewById(R.id.clause);
        clause.setOnClickListener(clauseOnclick);

        versions = (TextView) view.findViewById(R.id.versions);
        try {
            // The version name comes from the installed package. If the lookup fails, only the
            // stack trace is printed and the label keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versions.setText(getString(R.string.str_versions) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // In push debug mode, show the registration ID and copy it on tap
        if(Configure.GetJPushDebugMode()) {
            view.findViewById(R.id.viewTemp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutTemp).setVisibility(View.VISIBLE);
            TextView textTemp = (TextView) view.findViewById(R.id.textTemp);
            String token = JPushInterface.getRegistrationID(getActivity());
            // A null registration ID is replaced by an empty string before display.
            textTemp.setText(token==null?"":token);
            textTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textTemp = (TextView) view.findViewById(R.id.textTemp);
                    Context context = v.getContext();
                    // API levels below 11 have only the older text clipboard; from 11 on, the
                    // content clipboard takes a labelled ClipData.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(textTemp.getText());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = ClipData.newPlainText("AWC device token", textTemp.getText());
                        clipboard.setPrimaryClip(clip);
                    }
                    ToastUtils.showToast(context,R.string.copy_to_clipboard);
                }
            });
        } else {
            view.findViewById(R.id.viewTemp).setVisibility(View.GONE);
            view.findViewById(R.id.layoutTemp).setVisibility(View.GONE);
        }


        rules_and_regulations_txt = (TextView) view.findViewById(R.id.rules_and_regulations_txt);
        // The rules title is a format string filled with a number argument. The same call appears
        // in onLanguageChanged and in the rules click listener, so all three must stay in step.
        rules_and_regulations_txt.setText(getString(R.string.str_member_rules_and_regulations, 2017));
        termsofuse_txt = (TextView) view.findViewById(R.id.termsofuse_txt);
        termsofuse_txt.setText(getString(R.string.str_terms_of_use));
        privacy_txt = (TextView) view.findViewById(R.id.privacy_txt);
        privacy_txt.setText(getString(R.string.str_privacy_policy));

        // Each legal row opens TitleWithWebviewFragment with a title and URL read from string
        // resources at click time, so both follow the language then in force.
        view.findViewById(R.id.rules_and_regulations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = TitleWithWebviewFragment.getFragment(getString(R.string.str_member_rules_and_regulations, 2017), getString(R.string.str_member_rules_and_regulations_url));
                replaceFragment(fragment);
            }
        });
        view.findViewById(R.id.termsofuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = TitleWithWebviewFragment.getFragment(getString(R.string.str_terms_of_use), getString(R.string.str_terms_of_use_url));
                replaceFragment(fragment);
            }
        });

        view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = TitleWithWebviewFragment.getFragment(getString(R.string.str_privacy_policy), getString(R.string.str_privacy_policy_url));
                replaceFragment(fragment);

            }
        });

        return view;
    }

    /**
     * Title-bar left button: closes the side menu if it is open, otherwise opens it, animated
     * either way.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLeftMenuView.menu.isMenuShowing())
                mLeftMenuView.menu.showContent(true);
            else
                mLeftMenuView.menu.showMenu(true);
        }
    };
    /**
     * Dispatches by view id. In onCreateView only txtLanguage, layoutTutorial and lyONOFF get this
     * listener.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtLanguage:
                    LanguageSetting
                            .showLanguageDialog(mContext, LanguageSetting.mCurLanguage,
                                    txtLanguage);
                    break;
                case R.id.layoutTutorial: {// 教學
                    Intent i = new Intent(getActivity(), TutorialActivity.class);
                    startActivity(i);
                }
                break;
                case R.id.lblTeach: {
                    // 教學
                    Intent i = new Intent(getActivity(), TutorialActivity.class);
                    startActivity(i);
                }
                break;
                // These two cases only flip the labels and do not call JPush.
                case R.id.btnON:// 開
                    btnON.setEnabled(true);
                    btnOFF.setEnabled(false);
                    break;
                case R.id.btnOFF:// 關
                    btnON.setEnabled(false);
                    btnOFF.setEnabled(true);
                    break;
                // Tapping the whole row toggles push. If btnON is enabled (push running), push is
                // stopped and the labels swap; otherwise push is resumed. The label swap and the
                // JPush call must stay together, or the labels stop matching the real state.
                case R.id.lyONOFF:
                    if (btnON.isEnabled()) {
                        JPushInterface.stopPush(getActivity());
                        btnON.setEnabled(false);
                        btnOFF.setEnabled(true);
                    } else {
                        JPushInterface.resumePush(getActivity());
                        btnON.setEnabled(true);
                        btnOFF.setEnabled(false);
                    }
                    break;
                default:

                    break;
            }

        }
    };

    // 更多設定-條滿與條例
    public View.OnClickListener clauseOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the clause page on top of this one through the same add-and-hide step as the
            // legal pages.
            ClsuseFragment mClsuserFragment = new ClsuseFragment();
            replaceFragment(mClsuserFragment);
        }
    };

    /**
     * Assigned in onCreateView and looked up again in onLanguageChanged.
     */
    TextView rules_and_regulations_txt;
    TextView termsofuse_txt;
    TextView privacy_txt;

    /**
     * Expects onCreateView to have run, since it writes into the views found there. It re-sets
     * every label whose text comes from a resource, while btnON and btnOFF keep their enabled
     * state.
     */
    @Override
    public void onLanguageChanged() {
        fontsize = getResources().getStringArray(R.array.font_size);
        titleBarView.setTitle(R.string.more);
        txtLanguage.setText(LanguageSetting.getCurLanguage());
        btnON.setText(R.string.str_on);
        btnOFF.setText(R.string.str_off);
        lblLanguage.setText(R.string.str_language);
        lblNotice.setText(R.string.str_notice);
        lblNoticeDetail.setText(R.string.str_noticedetail);
        lblTeach.setText(R.string.str_teach);
        lblRule.setText(R.string.str_rule);

        // The version line is rebuilt because its prefix is a localized string.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versions.setText(getString(R.string.str_versions) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        rules_and_regulations_txt = (TextView) view.findViewById(R.id.rules_and_regulations_txt);
        rules_and_regulations_txt.setText(getString(R.string.str_member_rules_and_regulations, 2017));
        termsofuse_txt = (TextView) view.findViewById(R.id.termsofuse_txt);
        termsofuse_txt.setText(getString(R.string.str_terms_of_use));
        privacy_txt = (TextView) view.findViewById(R.id.privacy_txt);
        privacy_txt.setText(getString(R.string.str_privacy_policy));
    }


    /**
     * Adds the new fragment and hides this one instead of replacing it, so this fragment keeps its
     * view and state, and the back-stack entry lets Back undo both steps. Plain commit throws
     * IllegalStateException if it is called after the activity has saved its state.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SystemMethod.setFragmentAnim(ft);
        ft.add(R.id.lyFragment, fragment);
        ft.hide(this);
        ft.addToBackStack("");
        ft.commit();
    }

    private void setClipboard(Context context, String text) {
        // HONEYCOMB is API 11, the same cutoff as the debug copy listener. Older levels use the
        // text clipboard; newer ones get a plain-text ClipData.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

}
