/*
 * Hooks the Android application onCreate point and only logs a tagged message; no SDK call happens
 * here.
 */
package uts.sdk.modules.garverel_uniapp_plugin

import android.app.Application

import io.dcloud.uts.UTSAndroidHookProxy
import io.dcloud.uts.console

/**
 * 行为分析SDK - hook类
 */
open class GarverelHookProxy : UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        console.log("[GarverelSDK] onCreate")
    }
}
