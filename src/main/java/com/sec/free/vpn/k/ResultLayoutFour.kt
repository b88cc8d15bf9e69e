/*
 * Gives AbstractStyle its four ad layout resources, each being the variant-4 layout for AdMob,
 * Facebook, the default case and MoPub.
 */
package com.sec.free.vpn.k

import ad.load.AbstractStyle
import com.sec.free.vpn.R

class ResultLayoutFour : AbstractStyle() {
    override val layoutId: Int
        get() = R.layout.admob_result_native_static_ad_layout4

    override val facebookLayoutId: Int
        get() = R.layout.result_native_static_fb_ad_layout4

    override val defaultLayoutId: Int
        get() = R.layout.result_native_static_ad_layout4

    override val mopubLayoutId: Int
        get() = R.layout.result_native_static_mopub_ad_layout4
}
