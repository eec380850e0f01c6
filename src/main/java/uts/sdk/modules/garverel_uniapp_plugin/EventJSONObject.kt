/*
 * JSON-object shape of an event; code and value throw if read before being set.
 */
package uts.sdk.modules.garverel_uniapp_plugin

import io.dcloud.uts.UTSJSONObject

open class EventJSONObject : UTSJSONObject() {
    lateinit var code: String
    lateinit var value: Number
}
