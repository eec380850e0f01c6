// Stand-in for the uni-app runtime object io.dcloud.uts.JSON (not served by any registry);
// only stringify, which the garverel uts plug-in calls.
package io.dcloud.uts

import com.google.gson.GsonBuilder

/** JS-style JSON: stringify writes an object's fields, nulls included. */
object JSON {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun stringify(value: Any?): String = gson.toJson(value)
}
