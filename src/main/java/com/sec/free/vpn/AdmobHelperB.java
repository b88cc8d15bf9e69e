/*
 * Starts the Mobile Ads SDK and loads a banner request into the activity's view whose id resource
 * is named admobAdView.
 */
package com.sec.free.vpn;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdmobHelperB {

    public static void initializeAdmobBanner(Activity activity) {
        MobileAds.initialize(activity);
        MobileAds.setAppVolume(0.5f);

        // Resolved by name at runtime, so every calling layout needs that id.
        int id = activity.getResources().getIdentifier("admobAdView", "id", activity.getPackageName());
        final AdView adView = activity.findViewById(id);
        adView.loadAd(new AdRequest.Builder().build());
    }

}
