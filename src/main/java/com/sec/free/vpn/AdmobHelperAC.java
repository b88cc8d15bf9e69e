/*
 * Manages one reusable interstitial ad for whatever screen setActivity last stored, and shows a
 * non-cancelable "Loading..." dialog while a requested ad is on its way. Ads appear only after
 * enableAds, because isAdsEnable starts false and every setActivity turns it off again. show
 * either waits on a pending load, opens a ready ad when the user is present, or starts a load that
 * opens itself on arrival. Closing an ad starts loading the next one. It never navigates: a
 * failure just closes the dialog.
 */
package com.sec.free.vpn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdmobHelperAC {

    private static Activity activity;
    private static InterstitialAd interstitialAd;
    /**
     * At most one dialog exists: showProgress builds one only when this is null, and hideProgress
     * nulls it after dismissing.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set when show finds a load in progress, so onAdLoaded calls show again; cleared on failure
     * and on close.
     */
    private static boolean canShow = false;
    private static boolean isUserPresent = true;
    private static boolean isAdsEnable = false;

    public static void setActivity(Activity act) {
        activity = act;

        onStart();
        // Each newly set screen starts with ads off until enableAds is called.
        disableAds();
    }

    private static void log(String message) {
        Log.e("AdmobHelperAC", message);
    }

    public static void onStart() {
        log("onStart");
        isUserPresent = true;
    }

    public static void onStop() {
        log("onStop");
        isUserPresent = false;
    }

    private static void initializeAdmob(Activity activity) {
        log("initializeAdmob");

        MobileAds.initialize(activity);
        MobileAds.setAppVolume(0.5f);
    }

    public static void load() {
        load(false);
    }

    /**
     * true, passed only from show, makes the new ad open itself as soon as it loads, even if
     * canShow is false.
     */
    private static void load(boolean canShowBanner) {
        log("Start process : load");
        try {

            if (activity != null) {
                log("activity is valid");

                initializeAdmob(activity);

                // Skips a new request while the current ad is pending or ready.
                boolean isAdsExists = (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading()));

                if (!isAdsExists) {
                    loadAdmobBanner(activity, canShowBanner);
                } else {
                    log("*Finally an ads is exits");
                }

            } else {
                log("*Finally can't find valid activity");
            }

        } catch (Exception e) {
            e.printStackTrace();
            log("*Finally exception");
        }
    }

    private static void loadAdmobBanner(Context context, boolean canShowBanner) {
        log("send admob request");

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("onAdLoaded");
                log("canShowBanner : " + canShowBanner);
                log("canShow : " + canShow);
                // The dialog closes before show runs, so a disabled state or an absent user leaves
                // no spinner behind.
                hideProgress();
                if (canShowBanner || canShow) {
                    show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("onAdFailedToLoad : " + errorCode);
                // On failure the dialog closes and the waiting show is dropped; nothing retries
                // and the user stays on the current screen.
                canShow = false;
                hideProgress();
            }

            @Override
            public void onAdOpened() {
                log("onAdOpened");
            }

            @Override
            public void onAdClicked() {
                log("onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                log("onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                log("onAdClosed");
                canShow = false;
                // Preloads the next ad; load replaces interstitialAd only when the current one is
                // neither loaded nor loading.
                load();
            }
        });
    }

    private static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            // Not cancelable: it stays until onAdLoaded or onAdFailedToLoad calls hideProgress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void show() {

        if (interstitialAd != null && interstitialAd.isLoading()) {
            log("interstitialAd.isLoading");
            canShow = true;
            showProgress();

        } else if (interstitialAd != null && interstitialAd.isLoaded()) {

            if (isUserPresent) {

                // Nothing here discards a ready ad while ads are disabled, so a later show after
                // enableAds can still open it.
                if (isAdsEnable) {
                    interstitialAd.show();
                } else {
                    log("ads isn't enable");
                }

            } else {
                log("user isn't present");
            }

        } else {
            // Example: the first show with no ad calls load(true) and then raises the dialog; when
            // the ad arrives, the dialog closes and show opens it.
            load(true);
            showProgress();
        }
    }

    public static void disableAds() {
        log("disableAds");
        isAdsEnable = false;
    }

    public static void enableAds() {
        log("enableAds");
        isAdsEnable = true;
    }

}
