/*
 * Groups constant values exposed through getters that are evaluated on each access.
 */
package com.sec.free.vpn.util

import com.sec.free.vpn.SecUtils

object StringConstants {
    val isDebugMode get() = SecUtils.getFalse()
    val endpoint get() = ""
    val keyName get() = ""
    val prefix get() = ""
    val label get() = ""
    val suffix get() = ""
}
