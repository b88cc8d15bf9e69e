/*
 * Cached AdMob native ad that inflates its style's layout and binds the ad's headline, body, call
 * to action, icon and media into it. inflateView is the entry point. bindAd registers each asset
 * view with the UnifiedNativeAdView, fills it and attaches the ad last. BaseLoader calls destroy
 * once the ad has expired.
 */
package ad.loader

import ad.load.LayoutStyle
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanvarix.R

class NativeAdInfo(
    mNativeAd: UnifiedNativeAd, key: String,
    style: LayoutStyle
) :
    AdInfo(key) {

    var nativeAd: UnifiedNativeAd
    var key: String
    var style: LayoutStyle

    init {
        this.nativeAd = mNativeAd
        this.key = key
        this.style = style
    }

    fun inflateView(context: Context): View? {
        // The layout root must be a UnifiedNativeAdView or the cast throws; inflating with no
        // parent leaves attaching the view to the caller.
        val unifiedNativeAdView = LayoutInflater.from(context).inflate(style.layoutId, null) as UnifiedNativeAdView
        bindAd(nativeAd, unifiedNativeAdView)
        return unifiedNativeAdView
    }

    /**
     * 绑定Ui 和 ad
     */
    private fun bindAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        //      Populate the media view.
        val primaryView = adView.findViewById<MediaView>(R.id.native_ad_main_image)
        adView.mediaView = primaryView
        primaryView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                // Image views that the MediaView adds for still images get adjustViewBounds, so
                // they keep the image's aspect ratio.
                if (child is ImageView) {
                    child.adjustViewBounds = true
                }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {

            }
        })

        // Each asset view is looked up by a fixed id, so every layout a LayoutStyle supplies needs
        // these ids, with the headline view being a TextView.
        adView.headlineView = adView.findViewById(R.id.native_ad_title)
        adView.bodyView = adView.findViewById(R.id.native_ad_text)
        adView.callToActionView = adView.findViewById(R.id.native_ad_cta)
        adView.iconView = adView.findViewById(R.id.native_ad_icon_image)

        (adView.headlineView as TextView).setText(nativeAd.headline)

        //  If the ad doesn't have text for this field, the corresponding view
        //  is made invisible.
        if (nativeAd.body == null) {
            // Set to invisible, unlike the icon below, so the layout keeps its space and the other
            // views don't shift.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).setText(nativeAd.callToAction)
        }

        //      The icon view is hidden when the ad has no icon.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon
                    .getDrawable()
            )
            adView.iconView.visibility = View.VISIBLE
        }

        // Comes after all the asset views are set, so the ad view can attach the ad to them.
        adView.setNativeAd(nativeAd)
    }

    override fun destroy() {
        nativeAd.destroy()
    }

}
