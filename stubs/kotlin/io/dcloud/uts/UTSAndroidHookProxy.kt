// Stand-in for the uni-app runtime interface io.dcloud.uts.UTSAndroidHookProxy (not served by any
// registry); the host calls onCreate from its Application.onCreate.
package io.dcloud.uts

import android.app.Application

interface UTSAndroidHookProxy {
    fun onCreate(application: Application)
}
