/*
 * Receives the outcome of a VIP check: a yes/no result, or a failure reason.
 */
package com.sec.free.vpn.user

interface VipCallback {
    fun onVipCheckResult(isVip: Boolean)

    fun onVipCheckFailed(reason: String)
}
