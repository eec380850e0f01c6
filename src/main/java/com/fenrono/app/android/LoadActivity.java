/*
 * Runs the launch screen: it clears cached files, loads the remote app config, switches the stored
 * service URLs between http and https, and then either opens a campaign page or starts a
 * background job. The background job does several things before returning a GOTO_ code: it checks
 * membership, registers the push token, compares the app version with the server's, syncs master
 * data and picks the first stored ad. The main thread then optionally downloads emoji images one
 * by one before go() routes to the update dialog, tutorial, main screen or ad screen. The static
 * SHA-256 and hex helpers are standalone and share no state with the flow.
 */
package com.fenrono.app.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.dbclass.clsAppAD;
import com.fenrono.app.android.dbhelper.AppADHandler;
import com.fenrono.app.android.dbhelper.BannerSettingHandler;
import com.fenrono.app.android.unit.Andy;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.unit.webservice.RegisterAPIHelper;
import com.fenrono.app.android.utils.ImageHelper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.webservice.ApiService;
import com.fenrono.app.android.webservice.CommonDM;
import com.fenrono.app.android.webservice.MasterTableWSHelper;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.fenrono.app.android.webservice.models.Emoji;
import com.fenrono.app.android.webservice.models.EmojiPackages;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import sanvio.libs.dbhelper.DBManager;
import sanvio.libs.util.DisplayUtils;
import sanvio.libs.util.FileUtils;

public class LoadActivity extends InstrumentedActivity {
    private final static String TAG = "LoadActivity";

    /**
     * Result codes returned by InBackgroundTask.doInBackground and dispatched by go(); the numbers
     * only need to be distinct.
     */
    public static final int GOTO_NAVIGATE = 1;
    public static final int GOTO_UPDATE = 2;
    public static final int GOTO_ADPAGE = 3;
    public static final int GOTO_CHECK_MEMBERSHIP = 4;

    private Context mContext;
    /**
     * Set while the settings dialog is on screen, so repeated denials do not stack several
     * dialogs.
     */
    private boolean isRequestPermission = false;
    /**
     * Parallel to imgUrl: the entry at each index is the cache key for the URL at the same index
     * in the other list.
     */
    private ArrayList<String> imgkeys;
    private ArrayList<String> imgUrl;
    /**
     * Position in the sequential image download chain; downloadimg advances it after each image
     * finishes.
     */
    private int mCurrentIndex = 0;
    /**
     * Makes init do its work at most once per activity instance, although onResume calls it on
     * every resume.
     */
    private boolean isStarted = false;

    /**
     * Returns the lowercase hex SHA-256 of the string's default-charset bytes, or null on any
     * failure. If the algorithm lookup fails, digest stays null, the reset call throws, and the
     * outer catch turns that into null.
     */
    public static String getSha256Hash(String data) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            digest.reset();
            return bin2hex(digest.digest(data.getBytes()));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Formats each byte as two lowercase hex digits; masking with 0xFF stops negative bytes from
     * sign-extending, so (byte)-1 becomes "ff" rather than a longer string.
     */
    private static String bin2hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data)
            hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    /**
     * Expects an even-length hex string: for "0aff" it combines digit pairs into {0x0a, 0xff}. An
     * odd length makes charAt(i + 1) run past the end and throw.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The first digit of each pair is shifted into the high nibble; for example, "a5"
            // gives (10 << 4) + 5 = 165, stored as (byte)0xa5.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] hexToByteArray(String hex) {
        // A leading zero is added to odd-length input, so "abc" is read as "0abc" and yields
        // {0x0a, 0xbc} instead of losing a digit.
        hex = hex.length()%2 != 0?"0"+hex:hex;

        byte[] b = new byte[hex.length() / 2];

        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(hex.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Hashes the default-charset bytes with SHA-256 and hex-encodes them through bytesToHex.
     * Unlike getSha256Hash, it throws NoSuchAlgorithmException instead of returning null.
     */
    public static String hash256(String input) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(input.getBytes());
        return bytesToHex(md.digest());
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
            // keeps a zero pad: 0x0f becomes "10f" and then "0f".
            result.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * Looks the digest up under the name "SHA256" and hex-encodes the result with the same +0x100
     * and substring(1) padding as bytesToHex.
     */
    static String sha256(String value) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA256");
        byte[] digest = md.digest(value.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Same as sha256 but hashes the given bytes directly, with no charset conversion.
     */
    static String sha256Byte(byte[]value) throws NoSuchAlgorithmException{
        MessageDigest md = MessageDigest.getInstance("SHA256");
        byte[] digest = md.digest(value);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        AppLog.d("LoadActivity onCreate");

        // mContext must be set here, because the dialogs, the background task and the download
        // helpers read it later.
        mContext = this;

        DisplayUtils.calculateScaling(this);

        LanguageSetting.initialization(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.d("### LoadPage");
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "LoadPage", null);

        // Both branches end in init(), so setup runs on each resume whatever the API level; the
        // isStarted flag inside init keeps the main work from repeating.
        if (Build.VERSION.SDK_INT >= 23) {
            DialogOnAnyDeniedMultiplePermissionsListener multiplePermission;
            multiplePermission = DialogOnAnyDeniedMultiplePermissionsListener.Builder
                    .withContext(mContext)
                    .withTitle("Camera & audio permission")
                    .withMessage("Both camera and audio permission are needed to take pictures of your cat")
                    .withButtonText(android.R.string.ok)
                    .build();
            init();
        } else {
            init();
        }
    }

    /**
     * Requests the storage permissions and checks the status. If they are not
     * all granted, shows the dialog that leads the user to the app settings.
     */
    private void requestPermission() {
        // Asks for read and write storage permissions at once. onSameThread delivers the listener
        // callbacks on the calling thread, and a full grant continues into init().
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            AppLog.d("### Granted");
                            init();
                        } else {
                            AppLog.d(report.toString());
                            AppLog.d("### not Granted");
                            // permission is denied either permanently or temporarily. Redirect to settings
                            showSettingsDialog();
                        }
                    }

                    // Continues the request straight away, without showing a rationale, so the
                    // system prompt appears again.
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Dexter reports request errors here, for example a second check started while one
                // is still in progress; only a toast is shown, and the flow does not continue.
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }


    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Prevents a second dialog while one is open; both buttons clear the flag after they act.
        if (isRequestPermission == true) {
            return;
        }
        isRequestPermission = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_desc);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
                openSettings();
                isRequestPermission = false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
                // Cancelling asks for the permissions again, so the user loops between the prompt
                // and this dialog until they grant them or use settings.
                requestPermission();
                isRequestPermission = false;
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // Opens this app's system details page, where permissions can be changed. When the user
        // comes back, onResume runs init again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * On API 23 and higher, the write-system-settings permission is required before anything else.
     * Without it, the settings screen is opened and the method returns before isStarted is set, so
     * the next onResume tries again.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = false;
            b = Settings.System.canWrite(this);
            if (!b) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent); // without the write-settings permission, stop here
                return;
            }
        }

        // The check comes after the permission step on purpose: a return for a missing permission
        // does not use up the single run.
        if (isStarted) {
            return;
        }
        isStarted = true;

        // Deletes top-level files in the cache directory; subdirectories and their contents are
        // kept. A null listing, for example on an I/O error, is skipped.
        File[] contents = mContext.getCacheDir().listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (!file.isDirectory())
                    file.delete();
            }
        }

        // Fetches the remote config. Success either opens the campaign or starts the background
        // job; failure retries once through checkConfig.
        CommonDM.getAppConfig(this, new ApiService.ApiResult<AppConfigModel>() {


            @Override
            public void onSuccess(AppConfigModel result) {
                AppLog.d("### Result of App Config campaign_url " + result.campaign_url);
                AppLog.d("### Result of App Config campaign_mode_status " + result.campaign_mode_status);
                AppLog.d("### Result of App Config mobile_appication_https " + result.mobile_appication_https);
                // The https flag is kept globally, and the service URLs below are rewritten in
                // place. Replacing a scheme that is already gone does nothing, so running this
                // again with the same flag leaves the URLs unchanged.
                Configure.mobile_appication_https = result.mobile_appication_https;

                if (result.mobile_appication_https) {
                    Configure.WEB_SERVICE_URL = Configure.WEB_SERVICE_URL.replace("http://", "https://");
                    Configure.DOWNLOAD_URL = Configure.DOWNLOAD_URL.replace("http://", "https://");
                    Configure.API_URL = Configure.API_URL.replace("http://", "https://");
                    Configure.HOST = Configure.HOST.replace("http://", "https://");
                    Configure.FORUM_LOGIN_URL = Configure.FORUM_LOGIN_URL.replace("http://", "https://");
                } else {
                    Configure.WEB_SERVICE_URL = Configure.WEB_SERVICE_URL.replace("https://", "http://");
                    Configure.DOWNLOAD_URL = Configure.DOWNLOAD_URL.replace("https://", "http://");
                    Configure.HOST = Configure.HOST.replace("https://", "http://");
                    Configure.FORUM_LOGIN_URL = Configure.FORUM_LOGIN_URL.replace("https://", "http://");
                }




                // In campaign mode the campaign screen replaces this activity, and the version
                // check, ads and tutorial never run.
                if (result.campaign_mode_status == true) {
                    CampaignActivity.startActivity(LoadActivity.this, "", result.campaign_url);
                    LoadActivity.this.finish();

                } else {

                    startJob();
                }
            }

            @Override
            public void onFail(String error) {
                AppLog.d("### Result of App Config online_shop " + error);
                // A first failure is not final: checkConfig makes one more request.
                checkConfig();
            }
        });


    }

    /**
     * Second and last config attempt. It does not touch the URL schemes, and a second failure
     * closes the activity, so the app does not go further.
     */
    private void checkConfig() {
        CommonDM.getAppConfig(this, new ApiService.ApiResult<AppConfigModel>() {


            @Override
            public void onSuccess(AppConfigModel result) {
                AppLog.d("### Result of App Config campaign_url " + result.campaign_url);
                AppLog.d("### Result of App Config campaign_mode_status " + result.campaign_mode_status);

                if (result.campaign_mode_status == true) {
                    CampaignActivity.startActivity(LoadActivity.this, "", result.campaign_url);
                    LoadActivity.this.finish();

                } else {

                    startJob();
                }
            }

            @Override
            public void onFail(String error) {
                AppLog.d("### Result of App Config online_shop " + error);
                LoadActivity.this.finish();
            }
        });
    }

    /**
     * Each call starts a new task instance, because an AsyncTask can run only once; the membership
     * recheck in go() relies on this.
     */
    public void startJob() {
        new InBackgroundTask().execute();
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the base gets a trailing
     * separator. So "AppAD/../x" is rejected, and a sibling like "AppAD2/x" does not pass as
     * inside "AppAD".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Does the network and database work off the main thread and returns a GOTO_ code. mClsAppAD
     * is set here, and onPostExecute passes it on to the ad screen.
     */
    class InBackgroundTask extends AsyncTask<Void, Integer, Integer> {
        clsAppAD mClsAppAD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // For a logged-in user with a non-empty member ID, the member ID is validated
            // remotely; a negative answer logs the user out locally.
            if (UserKeeper.IsLogined(mContext)) {
                if (null != UserKeeper.getClsUser(mContext).getMemberID() && UserKeeper.getClsUser(mContext).getMemberID().length() > 0) {
                    try {
                        AppLog.d(" HELLO validateMembership ");
                        if (!new BlogAPIHelper().validateMembership(UserKeeper.getClsUser(mContext).getMemberID())) {
                            UserKeeper.clearUserLogout(mContext);
                        }
                    } catch (Exception ex) {
                        // An exception during validation ends the task at once with GOTO_NAVIGATE,
                        // skipping push registration, the version check, the master data sync and
                        // the ad lookup.
                        return GOTO_NAVIGATE;
                    }
                }


                // Push registration runs for every logged-in user. Its failures are only printed
                // and do not change the route.
                String token = JPushInterface.getRegistrationID(LoadActivity.this);
                try {
                    new RegisterAPIHelper().registerPushToken(mContext, UserKeeper.getUID(mContext), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An outdated app removes the cached emoji images and returns GOTO_UPDATE, before the
            // master data sync and the ad lookup run.
            if (checkAppVersion()) {
                removeAllEmojiCache();
                return GOTO_UPDATE;
            }

            // The stored ad update date is passed to the master table request, so the server can
            // use it to limit what it sends.
            AppADHandler appADHandler = new AppADHandler(mContext);
            String updateDate = appADHandler.getUpdateDate();
            MasterTableWSHelper masterTableWSHelper = new MasterTableWSHelper(mContext);
            masterTableWSHelper.getMasterTable("", updateDate);
            masterTableWSHelper.getMemberDetail(Andy.member_id);


            BannerSettingHandler db1 = new BannerSettingHandler(mContext);
            // Only debuggable builds copy the banner settings database out to external storage,
            // and the helper is closed only in that branch.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                DBManager.copyDBToSdcard(db1.getWritableDatabase().getPath(), mContext);
                db1.close();
            }

            // Only the first stored ad is used. An empty list or a null first entry falls through
            // to GOTO_NAVIGATE.
            List<clsAppAD> adData = appADHandler.getAllAppADs();

            if (adData.size() > 0) {
                mClsAppAD = adData.get(0);
                if (mClsAppAD != null) {
                    // File type 1 needs a local file under the app's AppAD folder; any other type
                    // goes to the ad screen with nothing downloaded.
                    if (mClsAppAD.getFileType() == 1) {
                        String url = Configure.DOWNLOAD_URL + "AppAD/" + mClsAppAD.getFile();
                        String saveTo = FileUtils.getFileRootDir(mContext) + "AppAD/" + mClsAppAD.getFile();

                        Log.d("TEST", "asdd: " + url + " >>> " + saveTo);

                        try {
                            File file = new File(saveTo);
                            // If the file name in the ad record resolves outside the AppAD folder,
                            // the ad is skipped and the user is routed to the main screen.
                            if (!isInsideDir(new File(FileUtils.getFileRootDir(mContext) + "AppAD/"), file)) {
                                return GOTO_NAVIGATE;
                            }
                            // A file that already exists is reused, so each ad file is downloaded
                            // only once. A download exception routes to the main screen instead of
                            // the ad.
                            if (!file.exists()) {
                                FileUtils.LoadImage(saveTo, url);
                            }
                            return GOTO_ADPAGE;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return GOTO_NAVIGATE;
                        }
                    } else {
                        return GOTO_ADPAGE;
                    }
                }
            }

            return GOTO_NAVIGATE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // With stickers enabled, the emoji list is fetched and its images cached before
            // routing; otherwise routing happens at once.
            if (Configure.sIsShowSticker) {
                getEmoji(result, mClsAppAD);
            } else {
                go(result, mClsAppAD);
            }
        }
    }

    /**
     * Checked in order: an update dialog comes first. After that, the one-time tutorial takes
     * priority over both the main screen and the ad screen, so on a first run the ad is not shown.
     */
    private void go(Integer result, clsAppAD mClsAppAD) {
        SharedPreferences prefs = getSharedPreferences("Tutorial", MODE_PRIVATE);
        if (result == GOTO_UPDATE) {
            showUpdateDialog();
        } else if (prefs.getBoolean("ShowTutorial", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ShowTutorial", false);
            editor.commit();

            Intent i = new Intent(mContext, TutorialActivity.class);
            i.putExtra("JustClose", false);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (result == GOTO_NAVIGATE) {
            Intent i = new Intent(mContext, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (result == GOTO_ADPAGE) {
            Log.v("result", "ADActivity");
            Intent i = new Intent(mContext, ADActivity.class);
            i.putExtra("ClsAppAD", mClsAppAD);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (result == GOTO_CHECK_MEMBERSHIP) {
            // The dialog's button runs a new background task, which repeats the whole check
            // sequence.
            new AlertDialog.Builder(mContext).setMessage(R.string.recheck_membership)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    new InBackgroundTask().execute();
                                }
                            }).show();

        }
    }


    /**
     * Caches one image, and from the success callback moves on to the next, so downloads run
     * strictly one after another. The final callback cb fires once, after the last index.
     */
    private void downloadimg(final int index, final ImageHelper.Callback cb) {
        AppLog.d("imgkeys.get(index) " + imgkeys.get(index));
        AppLog.d("imgUrl.get(index) " + imgUrl.get(index));
        final File directory = getDir("imageDir", Context.MODE_PRIVATE);
        ImageHelper.cacheImage(directory, imgkeys.get(index), imgUrl.get(index), new ImageHelper.Callback() {
            @Override
            public void onSuccess() {
                // The callback reads mCurrentIndex, not index; the two are equal because only this
                // chain advances the counter.
                File file = ImageHelper.getFile(directory, imgkeys.get(mCurrentIndex));
                if (file.exists()) {
                    AppLog.d("## " + imgkeys.get(mCurrentIndex) + " exist");
                } else {
                    AppLog.d("## " + imgkeys.get(mCurrentIndex) + " not exist");
                }

                mCurrentIndex = mCurrentIndex + 1;
                if (mCurrentIndex < imgkeys.size()) {
                    downloadimg(mCurrentIndex, cb);
                } else {
                    cb.onSuccess();
                }
            }
        });
    }


    /**
     * The index is reset so that each run starts from the first key. An empty or missing list
     * calls the callback right away.
     */
    private void startDownloadImage(ImageHelper.Callback cb) {
        if (imgkeys != null && imgkeys.size() > 0) {
            mCurrentIndex = 0;

            downloadimg(mCurrentIndex, cb);
        } else {
            // nothing to download
            cb.onSuccess();
        }
    }

    /**
     * Builds the key and URL lists, downloads every image, then routes. A failed emoji fetch still
     * routes, only without the download.
     */
    private void getEmoji(final Integer result, final clsAppAD mClsAppAD) {
        imgkeys = new ArrayList<String>();
        imgUrl = new ArrayList<String>();
        CommonDM.getEmoji(getApplicationContext(), new ApiService.ApiResult<ArrayList<EmojiPackages>>() {
            @Override
            public void onSuccess(ArrayList<EmojiPackages> result2) {

                // For each package, the package icon is added under the package name, followed by
                // each emoji under its own name, keeping both lists aligned.
                for (EmojiPackages packages : result2) {
                    imgkeys.add(packages.data.name);
                    imgUrl.add(packages.data.icon);
                    for (Emoji emoji : packages.data.emoji) {
                        imgkeys.add(emoji.name);
                        imgUrl.add(emoji.absolute_path);
                    }
                }

                startDownloadImage(new ImageHelper.Callback() {
                    @Override
                    public void onSuccess() {
                        go(result, mClsAppAD);
                    }
                });


            }

            @Override
            public void onFail(String error) {
                go(result, mClsAppAD);
            }
        });
    }

    /**
     * Returns true only when the local version is lower than the server version read from the
     * release file.
     */
    private boolean checkAppVersion() {
        boolean update = false;
        try {
            String lastpath = Configure.API_URL + "/android_release.txt";
            AppLog.d(lastpath);
            URL updateURL = new URL(lastpath);
            HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
            // Connect and read each time out after 30 seconds; a timeout is handled like any other
            // failure below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int intServerVersion = 0;
            BufferedReader reader = null;
            try {

                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String line = "";

                // line 1 holds the server version, line 2 the update link
                int j = 0;
                // j counts lines from zero, so the first line is skipped. The second line is
                // parsed as the server version, and the third is stored as the update link.
                while ((line = reader.readLine()) != null) {

                    if (j == 1) {
                        intServerVersion = Integer.valueOf(line);
                        Configure.serverVersion = intServerVersion;
                    } else if (j == 2) {
                        Configure.updateApp = line;

                    }
                    j++;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // If getInputStream failed, reader is still null, and this close throws. The
                    // outer catch then sets the server version to 0.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            // Any failure, including a non-numeric version line, sets the server version to 0.
            // That means no update unless localVersion is negative. With too few lines, the
            // previous static value is kept instead.
            Configure.serverVersion = 0;
        }

        // For example, localVersion 12 and serverVersion 13 gives true; equal versions give false.
        if (Configure.localVersion >= Configure.serverVersion) {
            update = false;

        } else {
            update = true;

        }
        return update;
    }

    /**
     * Both buttons finish this activity, so an outdated app never reaches the main screen from
     * here.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(mContext).setMessage(R.string.update_app_msg)
                .setPositiveButton(R.string.update_app_google,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(Intent.ACTION_VIEW);

                                String url = Configure.updateApp;
                                // An http(s) link from the release file is used when present.
                                // Otherwise the market scheme is used with the configured package
                                // name.
                                if (url != null && url.length() != 0
                                        && url.startsWith("http")) {
                                    i.setData(Uri.parse(url));
                                } else {
                                    i.setData(Uri.parse("market://details?id="
                                            + Configure.packageName));
                                }
                                try {
                                    startActivity(i);
                                } catch (Exception ex) {
                                    // If no app can handle the first link, the store's web page
                                    // for the same package is opened instead.
                                    i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri
                                            .parse("https://play.google.com/store/apps/details?id="
                                                    + Configure.packageName));
                                    startActivity(i);
                                }
                                finish();

                            }
                        })
                .setNegativeButton(R.string.update_app_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }


    /**
     * Reads the saved emoji package list as JSON and deletes each emoji's cached image from
     * imageDir. Package icons, cached under the package name, are left in place.
     */
    private void removeAllEmojiCache() {
        String viewEntityString = SimpleLocalStorage.get(LoadActivity.this, "Emoji_list");
        if (viewEntityString != null) {

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<EmojiPackages>>() {
            }.getType();
            ArrayList<EmojiPackages> datas = gson.fromJson(viewEntityString, listType);

            File directory = getDir("imageDir", Context.MODE_PRIVATE);

            // If no list is stored, nothing is deleted. Files that are already gone are skipped.
            for (EmojiPackages packages : datas) {
                for (Emoji emoji : packages.data.emoji) {
                    File file = ImageHelper.getFile(directory, emoji.name);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
