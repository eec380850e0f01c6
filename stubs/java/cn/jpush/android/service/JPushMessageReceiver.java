// Stand-in for the JPush (Jiguang) Android SDK, not served by any registry: cn.jpush.android.service.JPushMessageReceiver.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.NotificationMessage;

/**
 * Receives push events and hands them to the overridable callbacks. JPush delivers them with the
 * action ACTION_RECEIVE_MESSAGE; a tapped notification carries EXTRA_EVENT =
 * EVENT_NOTIFICATION_OPENED and its extras (EXTRA_* below), and reaches onNotifyMessageOpened.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EVENT_NOTIFICATION_OPENED = "notification_opened";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())
                || !EVENT_NOTIFICATION_OPENED.equals(intent.getStringExtra(EXTRA_EVENT))) {
            return;
        }
        Bundle b = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        NotificationMessage m = new NotificationMessage();
        m.msgId = b.getString(EXTRA_MSG_ID);
        m.notificationId = b.getInt(EXTRA_NOTIFICATION_ID, 0);
        m.notificationTitle = b.getString(EXTRA_TITLE);
        m.notificationContent = b.getString(EXTRA_ALERT);
        m.notificationExtras = b.getString(EXTRA_EXTRA);
        onNotifyMessageOpened(context, m);
    }

    /** A notification was tapped. */
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
