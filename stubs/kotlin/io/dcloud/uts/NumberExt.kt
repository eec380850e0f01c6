// Stand-in for the uni-app runtime extension io.dcloud.uts.toString(radix) on Number (not served
// by any registry): JS's Number.prototype.toString(radix).
package io.dcloud.uts

/** A whole number in the given radix; a fraction in radix 10 as JS writes it (2.5 -> "2.5"). */
fun Number.toString(radix: Int): String {
    val d = this.toDouble()
    if (this is Long || this is Int || this is Short || this is Byte) {
        return java.lang.Long.toString(this.toLong(), radix)
    }
    if (d.isNaN()) return "NaN"
    if (d.isInfinite()) return if (d > 0) "Infinity" else "-Infinity"
    if (d == Math.floor(d) && Math.abs(d) < 9.007199254740992E15) {
        return java.lang.Long.toString(d.toLong(), radix)
    }
    return d.toString()
}
