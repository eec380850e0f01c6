// Stand-in for the Jiguang core SDK (JCore), not served by any registry: cn.jiguang.api.JCoreInterface.
package cn.jiguang.api;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Core SDK ids. No server is contacted: the ids are worked out on the device (see JPushInterface).
 */
public class JCoreInterface {

    /** A positive id taken from the registration id handed out last; 0 before there is one. */
    public static long getAccountId() {
        String reg = JPushInterface.lastRegistrationID();
        if (reg == null) {
            return 0L;
        }
        return Long.parseLong(reg.substring(0, 15), 16);
    }

    public static String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    /** 32 hex digits from ANDROID_ID and the package name. */
    public static String getDeviceId(Context context) {
        return JPushInterface.deviceHash(context).substring(0, 32);
    }
}
