/*
 * Downloads a new APK in the background while showing progress in a custom notification, then
 * replaces that notification with one that opens the package installer. startUpdateService must
 * run first: it sets the static download URL and target path and then starts the service.
 * onStartCommand stops at once if those are unset. A worker thread runs downloadUpdateFile, which
 * posts progress, success or error messages to a Handler created in startUpdate. That handler
 * updates the shared notification and contentView, and stops the service once a final state is
 * reached. Separately, getServiceVersion fetches an XML document, and parseXml reads the version
 * attribute of an app element into Configure.serverVersion.
 */
package com.fenrono.app.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.fenrono.app.android.unit.Configure;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import sanvio.libs.util.FileUtils;

public class UpdateService extends Service {
	/**
	 * Replaced by a newly built notification on success or error; progress updates only change
	 * contentView and re-post this object.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Message codes the handler switches on; the progress case and the thread's error path use the
	 * literals 3 and 0, which must stay equal to DOWN_LOADING and DOWN_ERROR.
	 */
	private final static int DOWN_OK = 1;
	private final static int DOWN_ERROR = 0;
	private final static int DOWN_LOADING = 3;
	private final static String UPDATE_VERSION_URL = "";
	private final static String TAG = "UpdateService";
	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private final static int TIMEOUT = 5000;
	private String appName;
	private PendingIntent pendingIntent;
	/**
	 * Shared RemoteViews holding the title, percent text and progress bar; it is also attached to
	 * the finished notifications built by setLatestEventInfo.
	 */
	RemoteViews contentView;
	/**
	 * A single id, so every notify call replaces the same notification.
	 */
	private int notification_id = 1;
    /** 下载包安装路径**/
    private static String mLocalFile = null;
    /**
     * Static so the static starter can set it before a service instance exists.
     */
    private static String mDownLoadUrl = null;
	/**
	 * Tap target while downloading; the same intent is later passed to stopService during
	 * teardown.
	 */
	private Intent updateIntent = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Covers a restart with a null intent, or a start without startUpdateService having set
		// the URL and path in this process.
		if (intent == null || mDownLoadUrl == null || mLocalFile == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		appName = intent.getStringExtra("appName");
		createNotification();
		startUpdate();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void createNotification() {
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, appName+"—"+getString(R.string.soft_update_progress));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// Determinate bar with maximum 100, starting at 0.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		updateIntent = new Intent(this, LoadActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the progress notification brings up LoadActivity; SINGLE_TOP reuses it when it
		// is already on top.
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).
        setWhen(System.currentTimeMillis()).
        setContentTitle(getString(R.string.soft_down_start) + " " + appName).
            build();


		// Prevents the user from clearing the notification while the download runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.contentView = contentView;
		notification.contentIntent = pendingIntent;
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(notification_id, notification);
		// Sound is cleared after the first post, so the repeated progress posts stay silent.
		notification.defaults = 0;
	}
	
	public void startUpdate() {
        // The no-argument Handler binds to the calling thread's Looper, so handleMessage runs on
        // the thread that called onStartCommand, not on the download thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_OK:
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        // The authority is the package name plus ".fileprovider", which must match
                        // the app's FileProvider declaration; the read grant lets the installer
                        // open the content URI.
                        Uri uri = FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", new File(mLocalFile));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                        notification.tickerText = appName + " " + getString(R.string.soft_down_complete);
                        notification = setLatestEventInfo(UpdateService.this, appName + " " + getString(R.string.soft_down_complete),
                                appName, getString(R.string.soft_down_complete), pendingIntent);
                        break;
                    case DOWN_ERROR:
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.tickerText = appName + " " + getString(R.string.soft_down_error);
                        notification = setLatestEventInfo(UpdateService.this, appName + " " + getString(R.string.soft_down_error),
                                appName, getString(R.string.soft_down_error), pendingIntent);
                        break;
                    // Progress only: updates the text and bar and re-posts, and the return skips
                    // the teardown below.
                    case 3:
                        int percent = msg.arg1;
                        contentView.setTextViewText(R.id.notificationPercent, percent + "%");
                        contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
                        notificationManager.notify(notification_id, notification);
                        return;
                }
                // Assigning rather than OR-ing replaces FLAG_NO_CLEAR, so the final notification
                // can be dismissed.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notification_id, notification);
                UpdateService.this.stopService(updateIntent);
                UpdateService.this.stopSelf();
            }
        };
        // Network I/O runs off the handler's thread; an exception escaping downloadUpdateFile is
        // reported as DOWN_ERROR.
        new Thread(){
            @Override
            public void run() {
                try {
                    downloadUpdateFile(mDownLoadUrl, mLocalFile, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0));
                }
            }
        }.start();
	}

    Handler handler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	 /**
	  * Builds a fresh auto-cancel notification with the given ticker, title and text, then
	  * reattaches the shared contentView and the given tap intent.
	  */
	 private Notification setLatestEventInfo(Context context,
	         String statusBarText, String title, String contentText,
	         PendingIntent contentIntent) {
		Notification.Builder nb=new Notification.Builder(context);
		nb.setAutoCancel(true);
		nb.setTicker(statusBarText);
		nb.setContentTitle(title);
		nb.setContentText(contentText);
		nb.setSmallIcon(R.drawable.ic_launcher);
		nb.setContentIntent(contentIntent);
		nb.setOngoing(true);
		Notification notification=nb.build();
		notification.flags|=Notification.FLAG_NO_CLEAR;
		notification.defaults|=Notification.DEFAULT_SOUND;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		return notification;
	 }
    /**
     * 从服务器下载最新更新文件
     * @param newAppUrl
     * @param saveFile
     * @param handler
     * @throws Exception
     */
    public void downloadUpdateFile(String newAppUrl, String saveFile, Handler handler) throws Exception {
        int downLoadFileSize = 0;
        FileOutputStream fos = null;
        InputStream is = null;
        int fileSize = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mDownLoadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // -1 when the server sends no length; then percent stays negative and no progress
            // messages are sent.
            fileSize = conn.getContentLength();
            // Only 404 is checked here; for other error statuses, getInputStream throws
            // IOException, which reaches the same catch.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();
            // false truncates any earlier Update.apk rather than appending to it.
            fos = new FileOutputStream(mLocalFile, false);
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            // Rethrown so the thread's catch posts DOWN_ERROR.
            throw e;
        }
        boolean success;
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            int percent = 0;
            int prevPer = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downLoadFileSize += len;
                // Multiplying by 100L keeps the product in long range for large files; for
                // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                percent = (int) (downLoadFileSize * 100L / fileSize);
                // A message is posted only when the whole percent rises, so at most about 100
                // progress messages are sent.
                if (prevPer < percent)
                {
                    Message msg = new Message();
                    msg.arg1 = percent;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    prevPer = percent;
                }
            }
            success = true;
        } catch (Exception ex) {
            Log.d(TAG, "download err===>\n");
            ex.printStackTrace();
            success = false;
        } finally {
            try {
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is posted after the streams are closed, so on success the installer reads a
        // complete file.
        if (success) {
            handler.sendMessage(handler.obtainMessage(UpdateService.DOWN_OK));
        } else {
            handler.sendMessage(handler.obtainMessage(UpdateService.DOWN_ERROR));
        }
    }

	/**
	 * The entry point for an update: it must set both statics before the service starts, because
	 * onStartCommand checks them.
	 */
	public static void startUpdateService(Context context) {
		mDownLoadUrl = Configure.updateApp;
        // The APK goes into the directory returned by FileUtils.getFileRootDir, under the fixed
        // name Update.apk.
        mLocalFile = FileUtils.getFileRootDir(context) + "Update.apk";
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("appName", context.getString(R.string.app_name));
		context.startService(intent);
	}

    /**
     * Makes a blocking request on the calling thread. Only a 200 response with a streaming entity
     * is parsed; on any failure, Configure.serverVersion keeps its previous value.
     */
    public static void getServiceVersion() {
        HttpClient client = MySSLSocketFactory.createMyHttpClient();
        HttpGet get = new HttpGet(UPDATE_VERSION_URL);
        HttpResponse response = null;
        try {
            response = client.execute(get);
        } catch (Exception e) {
            Log.e(TAG, "get Service Version err==>\n");
            e.printStackTrace();
            // Releases pooled connections that have expired after a failed request.
            client.getConnectionManager().closeExpiredConnections();
        }

        if (response != null) {
            if(response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity.isStreaming()) {
                    try {
                        InputStream input = entity.getContent();
                        try {
                            int version = UpdateService.parseXml(input);
                            Configure.serverVersion = version;
                        } finally {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static int parseXml(InputStream is) {
        SAXParserFactory sAXParserFactory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which SAXPraserHelper compares
        // against "app" and "version".
        sAXParserFactory.setNamespaceAware(true);
        SAXPraserHelper sAXPraser = null;
        try {
            SAXParser sAXParser = sAXParserFactory.newSAXParser();
            XMLReader xmlReader = sAXParser.getXMLReader();
            // Do not resolve external entities; ignored where the reader lacks the feature
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            sAXPraser = new SAXPraserHelper();
            xmlReader.setContentHandler(sAXPraser);
            // 使用SAX方式解析XML
            xmlReader.parse(new InputSource(is));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a parse error, this returns whatever version was read before the error, or 0 if
        // none was read.
        int version = sAXPraser.getVersion();
        return version;
    }

    /**
     * Collects the version attribute of app elements; all other events are ignored.
     */
    public static class SAXPraserHelper extends DefaultHandler {

        int mVersion;

        public int getVersion() {
            return mVersion;
        }

        public void characters(char[] ch, int start, int length)
                throws SAXException {

            super.characters(ch, start, length);

        }

        public void endDocument() throws SAXException {
            super.endDocument();

        }

        @Override
        public void startDocument() throws SAXException {
            // Reset for each document, so a document with no matching element yields 0.
            mVersion = 0;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            // For example, <app version="12"/> sets 12; a later app element overwrites it, and a
            // non-numeric value throws NumberFormatException out of the parse.
            if (localName.equals("app")) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    if (attributes.getLocalName(i).equals("version")) {
                        mVersion = Integer.parseInt(attributes.getValue(i));
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

        }

    }

}
