/*
 * Holds app-wide settings as static fields: fixed file names and limits, feature flags, and server
 * URLs that the static initializer fills when the class loads. The initializer picks a URL set by
 * mType, then a non-empty fanclub.server system property replaces every URL through pointAt, so
 * the property wins over the chosen environment. Many fields are public and mutable, so any code
 * can change them after loading.
 */
package com.fenrono.app.android.unit;

import java.util.ArrayList;

public class Configure {

    /**
     * Named environment codes compared against mType; the switch below also handles the raw codes
     * 1, 0 and -1, which have no name here.
     */
    interface ENV {
        int OLDUAT = 2;
        int PRODUCTION = 3;
        int UAT = 4;
        int PRODUCTION2 = 5;
    }

    /**
     * Returns true when sIsDebug is set or mType is anything other than PRODUCTION; with mType at
     * PRODUCTION and sIsDebug false, it returns false.
     */
    public static boolean GetJPushDebugMode() {
        if (Configure.sIsDebug) {
            return true;
        }

        return mType != ENV.PRODUCTION;
    }

    public static final String SERVER_APK_FILE = "Update.apk";
    public static final String SERVER_VERSION_FILE = "android_release.txt";
    public static final String HOST_CHECK_ORDER_POSTAL_CODE = "http://app3.hongkongpost.hk/CGI/mt/c_enquiry.jsp";

    public static String DOWNLOAD_URL = "";
    public static String API_URL = "";
    public static String FORUM_LOGIN_URL = "";
    public static String HOST = "";
    public static String WEB_SERVICE_URL = "";
    /**
     * Selects the URL set the static initializer applies; it is declared above the static block,
     * so it already holds PRODUCTION when the switch reads it.
     */
    private static int mType = ENV.PRODUCTION;
    public static String updateApp;
    public static int localVersion = 0;
    public static int serverVersion = 0;
    public static final int PROFILE_PICTURE_SIZE = 640;
    public static final int PROFILE_PICTURE_QUALITY = 60;
    public static final String API_SHORTEN_URL = "https://api.weibo.com/2/short_url/shorten.json";
    public static final String API_MEMBER = "/member.php";
    public static final int MAX_COMMENT_LENGTH = 120;
    /**
     * Starts false and is set true only by the PRODUCTION and PRODUCTION2 branches below; pointAt
     * leaves it alone, so an override host keeps the flag of the chosen branch.
     */
    public static boolean mobile_appication_https = false;//mobile will use https
    public static String packageName;

    public static boolean sIsDebug = false;
    public static ArrayList<String> block_users = new ArrayList<String>();

    public static boolean sIsShowFeatureComment = false;
    public static boolean sIsShowSticker = false;
    public static boolean sIsShowMemberCardMenu = false;
    public static boolean sIsCustomPushNotification = true;
    public static boolean sIsHideSignUpAndShop = true;
    public static boolean sIsIgnoreAllHttpsTrust = true;
    public static boolean sIsNewShopCategory = true;

    static {
        // Runs after all field initializers above because they come earlier in the file, so the
        // empty-string defaults cannot overwrite these assignments. An mType with no matching case
        // leaves every URL empty.
        switch (mType) {
            case ENV.PRODUCTION:
                WEB_SERVICE_URL = "https://app.fanclub-app.example/awc618_app/AWC_WWW.asmx/";
                DOWNLOAD_URL = "https://app.fanclub-app.example/awc618_app/";
                API_URL = "https://www.fanclub-app.example/apis";
                HOST = "https://www.fanclub-app.example";
                FORUM_LOGIN_URL = "https://www.fanclub-app.example/forum/";
                mobile_appication_https = true;
                break;
            case ENV.UAT:
                WEB_SERVICE_URL = "http://203.0.113.10/awc618_app/AWC_WWW.asmx/";
                DOWNLOAD_URL = "https://app.fanclub-app.example/awc618_app/";
                API_URL = "http://203.0.113.20/apis";//the address of UAT
                HOST = "http://www.fanclub-app.example";
                FORUM_LOGIN_URL = "https://www.fanclub-app.example/forum/";
                break;
            case ENV.PRODUCTION2:
                WEB_SERVICE_URL = "https://app.fanclub-app.example/awc618_app/AWC_WWW.asmx/";
                DOWNLOAD_URL = "https://app.fanclub-app.example/awc618_app/";
                API_URL = "https://203.0.113.30/apis";
                HOST = "https://203.0.113.30";
                FORUM_LOGIN_URL = "https://203.0.113.30/forum/";
                mobile_appication_https = true;
                break;
            case ENV.OLDUAT:
                WEB_SERVICE_URL = "http://dev.appvendor.example/AWC_DEV.asmx/";
                DOWNLOAD_URL = "http://dev.appvendor.example/";
                API_URL = "http://appdev.fanclub-app.example/apis";
                HOST = "http://appdev.fanclub-app.example";
                FORUM_LOGIN_URL = "http://www.fanclub-app.example/forum/";
                break;
            case 1:
                WEB_SERVICE_URL = "http://app.fanclub-app.example/awc618_app/AWC_App.asmx/";
                DOWNLOAD_URL = "http://app.fanclub-app.example/awc618_app/";
                API_URL = "http://www.fanclub-app.example/apis";
                HOST = "http://www.fanclub-app.example";
                FORUM_LOGIN_URL = "http://www.fanclub-app.example/forum/";
                break;
            case 0:
                WEB_SERVICE_URL = "http://app.fanclub-app.example/awc618_app/AWC.asmx/";
                DOWNLOAD_URL = "http://app.fanclub-app.example/awc618_app/";
                API_URL = "http://www.fanclub-app.example/apis";
                HOST = "http://www.fanclub-app.example";
                FORUM_LOGIN_URL = "http://www.fanclub-app.example/forum/";
                break;
            // Sets only the web service and download URLs; API_URL, HOST and FORUM_LOGIN_URL stay
            // empty strings.
            case -1:
                WEB_SERVICE_URL = "http://192.168.1.5:8086/AWC/AWC.asmx/";
                DOWNLOAD_URL = "http://192.168.1.5:8086/AWC/";
                break;
            default:
                break;
        }
        // Applied after the switch, so a configured host replaces whichever URL set was chosen; a
        // missing or empty property keeps the switch result.
        String server = System.getProperty("fanclub.server");
        if (server != null && !server.isEmpty()) {
            pointAt(server);
        }
    }

    /** Points every server URL at one host (setting "fanclub.server", e.g. a local replacement server). */
    public static void pointAt(String host) {
        // Each path is appended with a leading slash, so the host should have no trailing slash;
        // for host h, API_URL becomes h/apis and FORUM_LOGIN_URL becomes h/forum/.
        WEB_SERVICE_URL = host + "/awc618_app/AWC_WWW.asmx/";
        DOWNLOAD_URL = host + "/awc618_app/";
        API_URL = host + "/apis";
        HOST = host;
        FORUM_LOGIN_URL = host + "/forum/";
    }

}
