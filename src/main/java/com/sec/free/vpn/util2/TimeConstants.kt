/*
 * Exposes fixed millisecond counts: an hour is 3,600,000, and a day, recomputed in init as 24
 * hours, is 86,400,000.
 */
package com.sec.free.vpn.util2

object TimeConstants {
    private val HOUR_MILLIS: Long = 60 * 60 * 1000
    private var DAY_MILLIS: Long = 24 * 60 * 60 * 1000

    init {
        DAY_MILLIS = HOUR_MILLIS * 24
    }

    fun getDayMillis(): Long {
        return DAY_MILLIS
    }

    fun getHourMillis(): Long {
        return HOUR_MILLIS
    }
}
