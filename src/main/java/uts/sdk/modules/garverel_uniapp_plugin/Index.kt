/*
 * Bridges a uni-app plugin to the Garverel analytics SDK, covering pre-initialisation, main-thread
 * initialisation, background event reporting, install-data lookup and wakeup-link handling. Wakeup
 * data flows from handleWakeupData through processWakeupUri into Garverel.getWakeupData. It then
 * goes to the single callback stored in wakeupCallback by onWakeupData, so that callback must be
 * registered first or results are dropped. Garverel's TrackData is copied into the module's
 * TrackData before reaching callers. The ByJs functions wrap each UTSCallback, caching a Kotlin
 * lambda in fnJS on first use, and delegate to the plain functions.
 */
package uts.sdk.modules.garverel_uniapp_plugin

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.garverel.sdk.api.Garverel

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.toString

/**
 * 处理 URI 中的唤醒数据，结果交给已注册的唤醒回调
 */
fun processWakeupUri(uriString: String?) {
    console.log("[GarverelSDK] processWakeupUri: $uriString")
    
    // Null and empty strings both stop here, before any Activity lookup or SDK call.
    if (uriString.isNullOrEmpty()) {
        console.log("[GarverelSDK] uriString is empty")
        return
    }
    
    val currentActivity = UTSAndroid.getUniActivity()
    if (currentActivity == null) {
        console.error("[GarverelSDK] 无法获取 Activity")
        return
    }
    
    val uri = Uri.parse(uriString)
    // The URI is wrapped in a VIEW intent because the SDK reads wakeup data from an Intent.
    val intent = Intent(Intent.ACTION_VIEW, uri)
    val hasWakeupData = Garverel.hasWakeupData(intent)
    console.log("[GarverelSDK] hasWakeupData = $hasWakeupData")
    
    // When the SDK reports no wakeup data, the registered callback is not invoked at all.
    if (hasWakeupData) {
        Garverel.getWakeupData(intent) { trackData ->
            console.log("[GarverelSDK] getWakeupData result: $trackData")
            if (trackData != null) {
                // 将 Garverel.TrackData 转换为模块的 TrackData
                val result = TrackData(
                    channel = trackData.channel,
                    referrer = trackData.referrer
                )
                // If onWakeupData was never called, the converted result is dropped without
                // notice.
                wakeupCallback?.invoke(result)
            } else {
                wakeupCallback?.invoke(null)
            }
        }
    }
}

// 唤醒数据回调，由 onWakeupData 注册
var wakeupCallback: ((data: TrackData?) -> Unit)? = null

fun preInit() {
    // The cast requires the app context to be an Application; any other Context type throws
    // ClassCastException.
    Garverel.preInit(UTSAndroid.getAppContext() as Application)
    console.log("[GarverelSDK] preInit called")
}



fun initializeSDK(callback: (() -> Unit)?): Unit {
    val applicationContext = UTSAndroid.getAppContext() as Application
    // This is a local function so the same body can run either inline or posted to the main
    // thread.
    fun doInit(): Unit {
        try {
            Garverel.init(applicationContext)
            console.log("[GarverelSDK] initializeSDK called")
        } catch (e: Throwable) {
            console.error("[GarverelSDK] initializeSDK error: $e")
        } finally {
            // Runs in finally, so the callback fires even when Garverel.init throws.
            callback?.invoke()
        }
    }

    val mainLooper = Looper.getMainLooper()
    // On the main thread, init and callback run synchronously. From other threads the work is
    // posted to the main looper, so the callback fires later.
    if (Looper.myLooper() == mainLooper) {
        doInit()
    } else {
        Handler(mainLooper).post { doInit() }
    }
}

fun reportEvent(event: Event): Unit {
    Thread {
        // Each call starts a new thread so the caller is not blocked, and ordering between reports
        // is not guaranteed. toLong drops any fraction, so a value of 3.9 is sent as 3.
        Garverel.reportEvent(
            com.garverel.sdk.api.Event(
                event.code,
                event.value.toLong()
            )
        )
        console.log("[GarverelSDK] reportEvent: ${event.code}, value: ${event.value.toString(10)}")
    }.start()
}

/**
 * 获取安装数据
 * callback 返回安装数据，无数据时为 null
 */
fun getInstallData(callback: (data: TrackData?) -> Unit): Unit {
    console.log("[GarverelSDK] getInstallData called")
    // Exactly one callback call follows each SDK result, with null meaning no install data.
    Garverel.getInstallData { trackData ->
        if (trackData != null) {
            val result = TrackData(
                channel = trackData.channel,
                referrer = trackData.referrer
            )
            console.log("[GarverelSDK] getInstallData result: ${JSON.stringify(result)}")
            callback(result)
        } else {
            console.log("[GarverelSDK] getInstallData result: null")
            callback(null)
        }
    }
}

/**
 * 注册设备唤醒数据
 */
fun onWakeupData(callback: (data: TrackData?) -> Unit): Unit {
    // Only one callback is kept, and a later registration replaces the earlier one.
    wakeupCallback = callback
    console.log("[GarverelSDK] onWakeupData callback registered")
}

/**
 * 处理页面唤醒数据
 * 将 appLink 或 appScheme 转为 Intent 交给 Garverel.getWakeupData 处理
 */
fun handleWakeupData(appScheme: String?, appLink: String?): Unit {
    console.log("[GarverelSDK] handleWakeupData - appScheme: $appScheme, appLink: $appLink")
    
    // 优先使用 appLink，否则使用 appScheme
    val uriString = appLink ?: appScheme
    // A non-null appLink wins even when empty. An appLink of "" hides appScheme, and
    // processWakeupUri then returns early.
    processWakeupUri(uriString)
}

// ========== JS 特定方法 ==========

/**
 * 预初始化（JS 特定）
 */

public fun preInitByJs (): Unit {
    preInit();
}


/**
 * 初始化统计SDK（JS 特定）
 */

public fun initializeSDKByJs (callback: UTSCallback?): Unit {
    // A null UTSCallback becomes a null Kotlin callback, so initializeSDK skips the invoke.
    initializeSDK(if (callback == null) null else {
        // fnJS caches the wrapper so repeated calls with the same UTSCallback reuse one lambda.
        if (callback.fnJS == null) {
            callback.fnJS = fun() {
                callback.invoke();
            }
        }
        callback.fnJS as () -> Unit
    });
}

/**
 * 上报事件（JS 特定）
 */

public fun reportEventByJs (event: EventJSONObject): Unit {
    // Converting to the typed Event reads the lateinit fields, so an object missing code or value
    // throws here.
    reportEvent(Event(event.code, event.value));
}

/**
 * 获取安装数据（JS 特定）
 */

public fun getInstallDataByJs (callback: UTSCallback): Unit {
    // This follows the same caching pattern, forwarding the TrackData argument to the JS function.
    if (callback.fnJS == null) {
        callback.fnJS = fun(data: TrackData?) {
            callback.invoke(data);
        }
    }
    getInstallData(callback.fnJS as (data: TrackData?) -> Unit);
}

/**
 * 注册设备唤醒数据（JS 特定）
 */

public fun onWakeupDataByJs (callback: UTSCallback): Unit {
    if (callback.fnJS == null) {
        callback.fnJS = fun(data: TrackData?) {
            callback.invoke(data);
        }
    }
    // Because the cached fnJS is reused, registering the same UTSCallback again stores the
    // identical lambda.
    onWakeupData(callback.fnJS as (data: TrackData?) -> Unit);
}

/**
 * 处理页面唤醒数据（JS 特定）
 */

public fun handleWakeupDataByJs (appScheme: String?, appLink: String?): Unit {
    handleWakeupData(appScheme, appLink);
}
