/*
 * Keeps one interstitial ad for a single screen in static fields, then opens HomeActivity and
 * finishes that screen once the ad closes, fails while a show waits, or cannot be shown.
 * setActivity must run first: it stores the activity, makes its window fullscreen and marks the
 * user present. load requests a new ad only when none is loaded or loading. show then opens it,
 * waits for it through canShow, or moves on at once. onStart and onStop toggle isUserPresent,
 * which show checks.
 */
package com.sec.free.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sec.free.vpn.activity.HomeActivity.HomeActivity;

public class AHS {

    /**
     * Shared by every static method; goToNextPage starts and finishes it, so it must be set before
     * show or any ad callback runs.
     */
    private static Activity activity;
    private static InterstitialAd interstitialAd;
    private static boolean canShow = false;
    /**
     * Starts true so show works before any onStart call; after onStop, show skips the ad and
     * leaves the screen.
     */
    private static boolean isUserPresent = true;

    public static void setActivity(Activity act) {
        activity = act;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Counts the new screen as visible without waiting for its own onStart.
        onStart();
    }

    private static void log(String message) {
        Log.e("AHS", message);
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
     * Every caller here passes false, so an ad loaded by this class opens by itself only after
     * show has set canShow.
     */
    private static void load(boolean canShowBanner) {
        log("Start process : load");
        try {

            if (activity != null) {
                log("activity is valid");

                initializeAdmob(activity);

                // A second load while an ad is pending or ready keeps that ad rather than
                // replacing it and its listener.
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

        // Each request gets a new InterstitialAd with its own listener; the previous object is
        // dropped.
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
                if (canShowBanner || canShow) {
                    show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("onAdFailedToLoad : " + errorCode);
                // A failed load that show is waiting for still leaves this screen, so the user is
                // never stuck waiting on an ad; a later show moves on by itself.
                if (canShow) {
                    canShow = false;
                    goToNextPage();
                }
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
                // Closing the ad is the normal way out of this screen.
                goToNextPage();
            }
        });
    }

    public static void show() {

        if (interstitialAd != null && interstitialAd.isLoading()) {
            log("interstitialAd.isLoading");
            // canShow stays true until a load fails, so every later successful load in this class
            // also shows immediately.
            canShow = true;

        } else if (interstitialAd != null && interstitialAd.isLoaded()) {

            // A ready ad is never opened while the screen is stopped; the screen is left instead.
            if (isUserPresent) {
                interstitialAd.show();
            } else {
                log("user isn't present");
                goToNextPage();
            }

        } else {
            // Covers no request yet or an ad that is neither loading nor loaded: the screen is
            // left at once.
            goToNextPage();
        }
    }

    /**
     * Finishing after starting HomeActivity keeps back navigation from returning here.
     */
    private static void goToNextPage() {
        log("goToNextPage");
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

}
