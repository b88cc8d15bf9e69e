package com.lanvarix.sec

/** Holds whether the security features are switched on; AdManager.start switches them on. */
object SecConfig {

    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled
}
