/*
 * Event payload pairing a string code with a numeric value, both serialized as non-null JSON
 * fields.
 */
package uts.sdk.modules.garverel_uniapp_plugin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

public open class Event (
    code: String,
    value: Number,
) : UTSObject() {
    @JsonNotNull
    public var code: String = code

    @JsonNotNull
    public var value: Number = value
}
