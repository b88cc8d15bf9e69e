/*
 * Reuses ConfigViewModel's config loading and option handling without adding any members.
 */
package com.sec.free.vpn.viewmodel

import android.app.Application

class EmptyViewModel(application: Application) : ConfigViewModel(application)
