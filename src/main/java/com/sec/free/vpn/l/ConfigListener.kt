/*
 * Callbacks that ConfigManager calls from its worker threads, for a parsed config or for a
 * failure.
 */
package com.sec.free.vpn.l

import com.sec.free.vpn.model.ConfigModel

interface ConfigListener {
    fun  onConfigLoaded(config: ConfigModel);
    fun  onError();
}
