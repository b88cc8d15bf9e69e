package com.sec.free.vpn.k

import ad.load.AbstractStyle
import com.sec.free.vpn.R

class ResultLayoutSeven : AbstractStyle() {
    override fun getLayoutId(): Int {
        return R.layout.admob_result_native_static_ad_layout7
    }

    override fun getWidth(): Int {
        return R.layout.result_native_static_fb_ad_layout7
    }

    override fun getHeight(): Int {
        return R.layout.result_native_static_ad_layout7
    }

    override fun getPadding(): Int {
        return R.layout.result_native_static_mopub_ad_layout7
    }
}
