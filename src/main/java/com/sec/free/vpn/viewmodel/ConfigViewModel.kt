/*
 * Holds the loaded config and the chosen option for a screen. loadConfig registers the view model
 * as a ConfigManager listener, so a loaded config reaches configLiveData through applyConfig, and
 * onCleared removes that listener. applyOptions records the option type and publishes its label.
 */
package com.sec.free.vpn.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sec.free.vpn.l.ConfigListener
import com.sec.free.vpn.l.ConfigManager
import com.sec.free.vpn.model.ConfigModel

open class ConfigViewModel(application: Application) : AndroidViewModel(application), ConfigListener {
    var configLiveData: MutableLiveData<ConfigModel?> = MutableLiveData()
    var optLiveData: MutableLiveData<String?>
    var config: ConfigModel? = null
    /**
     * Default option type; a null type passed to applyOptions keeps the current value.
     */
    var optType: String = "free_opt"

    public fun fetchCloudConfig() {
        // Starts a new cloud fetch and leaves the listener registered.
        ConfigManager.getInstance().fetchCloudConfig()
    }

    /**
     * With fetchCloud false, a stored config is applied at once and the cloud is asked only when
     * none is stored; cloud results arrive through onConfigLoaded.
     */
    fun loadConfig(fetchCloud: Boolean) {
        val configManager = ConfigManager.getInstance()
        configManager.addListener(this)
        if (fetchCloud) {
            configManager.fetchCloudConfig()
        } else {
            val localConfig = configManager.loadLocalConfig()
            if (localConfig != null) {
                applyConfig(localConfig)
            } else {
                configManager.fetchCloudConfig()
            }
        }
    }

    override fun onCleared() {
        ConfigManager.getInstance().removeListener(this)
        super.onCleared()
    }

    /**
     * The field changes at once, but the LiveData value changes only when postValue is dispatched
     * on the main thread, so the two briefly differ.
     */
    fun applyConfig(config: ConfigModel) {
        this.config = config
        configLiveData.postValue(this.config)
    }

    fun applyOptions(optType: String?, optLabel: String?) {
        if (optType != null) {
            this.optType = optType
        }
        if (optLabel != null) {
            optLiveData.postValue(optLabel)
        }
    }

    override fun onConfigLoaded(config: ConfigModel) {
        applyConfig(config)
    }

    override fun onError() {}

    /**
     * Runs after optType's initializer, so the label LiveData starts out holding "free_opt" until
     * applyOptions posts a label.
     */
    init {
        val labelData = MutableLiveData<String?>()
        labelData.value = optType
        optLiveData = labelData
    }
}
