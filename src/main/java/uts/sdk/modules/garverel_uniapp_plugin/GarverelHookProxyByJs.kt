/*
 * Exposes the hook's onCreate to JS callers by delegating unchanged to the inherited method.
 */
package uts.sdk.modules.garverel_uniapp_plugin

import android.app.Application

public open class GarverelHookProxyByJs : GarverelHookProxy() {

    public fun onCreateByJs (application: Application) {
        onCreate(application)
    }
}
