/*
 * Maps a language index to a Locale (1 simplified Chinese, 2 US English, 3 Japanese, anything else
 * traditional Chinese), applies it to a Context's resources and saves the index in shared
 * preferences. initialization loads the display names and reapplies the saved index, the dialog
 * lets the user pick a new one, and attachBaseContext rebuilds the locale from preferences for a
 * new context. mCurLanguage keeps the index in memory for the code getters, while
 * getCurrentLanguage and isFirstChoice read the saved value.
 */
package com.fenrono.app.android.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;

import com.fenrono.app.android.R;

import java.util.Locale;

public class LanguageSetting {
    private static final String APPLICATION_LANGUAGE = "application language";
    private static final String CURRENT_LANGUAGE = "current_language";
    public static String[] language;
    /**
     * Set only by changeLanguage; it starts at 0, so the getters return the traditional Chinese
     * codes before any change.
     */
    public static int mCurLanguage;
    public final String TAG = "LanguageSetting";

    public LanguageSetting() {
    }

    /**
     * Below API 24, updateConfiguration pushes the locale into the resources; from API 24 on, only
     * the Configuration object gets the new locale, and attachBaseContext builds a context from
     * the saved index instead. The index is saved last, with a synchronous commit.
     */
    public static void changeLanguage(Context context, int language) {
        mCurLanguage = language;
        Locale locale = Locale.TRADITIONAL_CHINESE;

        if (language == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == 2) {
            locale = Locale.US;
        } else if (language == 3) {
            locale = Locale.JAPANESE;
        }

        Configuration conf = context.getResources().getConfiguration();
        Resources res = context.getResources();
        if (Build.VERSION.SDK_INT >= 24) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        SharedPreferences prefs = context.getSharedPreferences(APPLICATION_LANGUAGE, Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CURRENT_LANGUAGE, language);
        editor.commit();
    }

    /**
     * Reads the saved index with a default of 0, so on a first run it saves 0 through
     * changeLanguage. After that, isFirstChoice returns false, so a first run can only be detected
     * by calling isFirstChoice before this method.
     */
    public static void initialization(Context mContext) {
        language = mContext.getResources().getStringArray(R.array.Language);
        SharedPreferences prefs = mContext.getSharedPreferences(APPLICATION_LANGUAGE, Context.MODE_APPEND);
        int iSaveLanguage = prefs.getInt(CURRENT_LANGUAGE, 0);
        if (iSaveLanguage != -1) {
            changeLanguage(mContext, iSaveLanguage);
        }
    }

    /**
     * Returns -1 when no index has been saved yet.
     */
    public static int getCurrentLanguage(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(APPLICATION_LANGUAGE, Context.MODE_APPEND);
        int iSaveLanguage = prefs.getInt(CURRENT_LANGUAGE, -1);
        return iSaveLanguage;
    }

    public static boolean isFirstChoice(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(APPLICATION_LANGUAGE, Context.MODE_APPEND);
        int iSaveLanguage = prefs.getInt(CURRENT_LANGUAGE, -1);
        return iSaveLanguage == -1;
    }

    public static void showLanguageDialog(final Context context, int checkedItem, final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.str_language);
        // which is the row position in R.array.Language and is used directly as the language
        // index, so the array order must match the 0 to 3 mapping in changeLanguage.
        builder.setSingleChoiceItems(language, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog first, then saves and applies the choice, updates the
                // label, and finally tells an ILanguageChanged context to refresh.
                dialog.dismiss();

                LanguageSetting.changeLanguage(context, which);
                if (textView != null)
                    textView.setText(language[which]);

                if (context != null && context instanceof ILanguageChanged) {
                    ((ILanguageChanged) context).onLanguageChanged();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Needs initialization to have loaded language: before that the array is null, and an index
     * past its end throws.
     */
    public static String getCurLanguage() {
        return language[mCurLanguage];
    }

    /**
     * Example: index 3 gives jp here but ja from getWPLanguage; any index outside 0 to 3 falls
     * back to tc, or to zh-hant there.
     */
    public static String getRemoteLanguage() {

        String strLanguage = "tc";
        if(mCurLanguage == 0)
            strLanguage = "tc";
        else if(mCurLanguage == 1)
            strLanguage = "sc";
        else if(mCurLanguage == 2)
            strLanguage = "en";
        else if(mCurLanguage == 3)
            strLanguage = "jp";

        return strLanguage;
    }
    public static String getWPLanguage() {

        String strLanguage = "zh-hant";
        if(mCurLanguage == 0)
            strLanguage = "zh-hant";
        else if(mCurLanguage == 1)
            strLanguage = "zh-hans";
        else if(mCurLanguage == 2)
            strLanguage = "en";
        else if(mCurLanguage == 3)
            strLanguage = "ja";

        return strLanguage;
    }

    /**
     * Uses the saved index, not mCurLanguage, and with nothing saved (-1) both paths choose
     * traditional Chinese. On API 24 and up it returns a new context; below that it changes the
     * given context's resources and returns the same object.
     */
    public static Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            return createConfigurationResources(context);
        } else {
            applyLanguage(context);
            return context;
        }
    }

    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int selectedLanguage = getCurrentLanguage(context);
        Locale locale = Locale.TRADITIONAL_CHINESE;

        if (selectedLanguage == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (selectedLanguage == 2) {
            locale = Locale.US;
        } else if (selectedLanguage == 3) {
            locale = Locale.JAPANESE;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * setLocale also changes the Configuration held by the current resources before the new
     * context is created from it.
     */
    private static Context createConfigurationResources(Context context) {
        int selectedLanguage = getCurrentLanguage(context);
        Locale locale = Locale.TRADITIONAL_CHINESE;
        if (selectedLanguage == 1) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (selectedLanguage == 2) {
            locale = Locale.US;
        } else if (selectedLanguage == 3) {
            locale = Locale.JAPANESE;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

}
