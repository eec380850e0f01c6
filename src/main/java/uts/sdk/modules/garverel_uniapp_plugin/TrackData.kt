package uts.sdk.modules.garverel_uniapp_plugin

import io.dcloud.uts.UTSObject

/**
 * Install or wake-up data as the module hands it to JS: a copy of com.garverel.sdk.api.TrackData,
 * where either field may be null.
 */
public open class TrackData (
    channel: String?,
    referrer: String?,
) : UTSObject() {
    public var channel: String? = channel

    public var referrer: String? = referrer
}
