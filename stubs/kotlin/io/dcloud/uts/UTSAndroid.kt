// Stand-in for the uni-app runtime object io.dcloud.uts.UTSAndroid (not served by any registry);
// only the members the garverel uts plug-in calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

/**
 * The host's application and current activity. The host sets them; without a set context the
 * process's Application is used (android.app.ActivityThread.currentApplication()).
 */
object UTSAndroid {
    @JvmStatic
    var hostContext: Context? = null

    @JvmStatic
    var hostActivity: Activity? = null

    fun getAppContext(): Context? {
        hostContext?.let { return it }
        return try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        } catch (e: Exception) {
            null
        }
    }

    fun getUniActivity(): Activity? = hostActivity
}
