/*
 * start and stop are empty; the companion holds an optional shared instance.
 */
package com.sec.free.vpn.j

class Tracker {
    fun stop(){}
    fun start(){}


    companion object {

        var instance:Tracker? = null
    }

}
