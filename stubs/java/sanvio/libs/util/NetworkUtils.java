// Stand-in for the app maker's library sanvio.libs (not served by any registry): util.NetworkUtils.
package sanvio.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: WIFI (1), MOBILE (2) or NONE (3, no connection).
 */
public class NetworkUtils {
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int NONE = 3;

    @SuppressWarnings("deprecation")
    public static int getNetWorkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NONE;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state cannot be read; let the request try.
            return MOBILE;
        }
    }
}
