/*
 * Loads one AdMob unified native ad for the id in its NativeLoadInfo and puts the result in the
 * shared CallbackQueue. load() is reached through BaseLoader.startLoad, which registers the loader
 * in the loading map after the request starts. The success and failure callbacks both remove that
 * entry again, so later loads are not blocked. Clicks are stored as a timestamp under the ad id,
 * and BaseLoader.tryStartLoad reads it to hold back new loads.
 */
package ad.loader

import ad.load.NativeLoadInfo
import android.content.Context
import app.log.LogHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.lanvarix.ads.OrganicPrefs

class AdmobNativeLoader(
    con: Context,
    var nativeLoadInfo: NativeLoadInfo
) : BaseLoader(con, nativeLoadInfo.uAdid.adid) {

    private val extras = HashMap<String, Any>()

    @Synchronized
    override fun load() {
        LogHelper.error(TAG, "Native Load")
        if (nativeLoadInfo.uAdid.adid == null) {
            return
        }
        val adId = nativeLoadInfo.uAdid.adid
        val builder = AdLoader.Builder(context, adId)
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
                val info = NativeAdInfo(ad, adId, nativeLoadInfo.style)
                // The ad is queued before listeners are notified, so a listener reacting to
                // notifyAdLoaded can already find it under adId.
                adDataManager.enqueue(adId, info)
                removeFromLoadingMap()
                CallbackDispatcher.getInstance().notifyAdLoaded(adId)
                LogHelper.error(TAG, "load success$adId")
            }
        })

        builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                // Uses wall-clock time rather than elapsed time because tryStartLoad compares it
                // with System.currentTimeMillis().
                OrganicPrefs.getInstance(context).putLong(adId, System.currentTimeMillis())
                CallbackDispatcher.getInstance().notifyAdClick(adId)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                removeFromLoadingMap()
                CallbackDispatcher.getInstance()
                    .notifyAdLoadedDetail(adId, errorCode.toString())

                LogHelper.error(TAG, "load fail   " + adId + "  " + errorCode.toString())

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }
        }).build().loadAd(AdRequest.Builder().build())
    }


    companion object {

        /**
         * 广告 缓存 时间 24小时
         */
        var cacheDuration = (24 * 60 * 60 * 1000).toLong()
        var TAG = "AdmobNativeLoader"
    }

}
