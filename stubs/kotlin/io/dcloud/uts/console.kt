// Stand-in for the uni-app runtime object io.dcloud.uts.console (not served by any registry);
// log and error write to android.util.Log under the tag "console".
package io.dcloud.uts

import android.util.Log

@Suppress("ClassName")
object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}
