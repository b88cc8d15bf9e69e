/*
 * Marker class whose annotation records that data binding ran for this package.
 */
package com.sec.free.vpn;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingBuildInfo {
}
