// Stand-in for the JPush (Jiguang) Android SDK, not served by any registry: cn.jpush.android.api.NotificationMessage.
package cn.jpush.android.api;

/**
 * A notification as handed to JPushMessageReceiver.
 */
public class NotificationMessage {
    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The custom extras of the push, a JSON object as text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", notificationId=" + notificationId
                + ", notificationTitle=" + notificationTitle + ", notificationContent=" + notificationContent
                + ", notificationExtras=" + notificationExtras + "}";
    }
}
