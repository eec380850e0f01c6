// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.SystemUtil.
package sanvio.libs.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device helpers.
 */
public class SystemUtil {
    private static final String PREFS = "sanvio_device";
    private static final String KEY_ID = "device_id";

    /**
     * A stable id for this device: ANDROID_ID when the system has one, otherwise a random id
     * made once and kept in the app's preferences.
     */
    public static String GetDeviceID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (id != null && id.length() > 0) {
            return id;
        }
        android.content.SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
