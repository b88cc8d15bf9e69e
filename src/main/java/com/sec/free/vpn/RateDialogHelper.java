/*
 * Counts every show call in a private SharedPreferences file named after this class, and opens a
 * rating prompt only on calls 1, 2, 5 and 10. The prompt is two non-cancelable dialogs: accepting
 * the first opens a second, and accepting that opens this app's store page, while either negative
 * button only closes its dialog. The texts and the dialog style are looked up by resource name in
 * the app's package. show reloads the preferences each time, so the private helpers depend on it
 * running first.
 */
package com.sec.free.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialogHelper {

    private final static String KEY_SHOW_REQUEST_COUNT = "KEY_SHOW_REQUEST_COUNT";

    private static SharedPreferences sharedPreferences;

    public static void show(final Activity activity) {
        initializeSharedPreferences(activity);
        // Counting before the check makes the first call ever see 1 and show the prompt.
        increaseShowRequestCount();
        if (canShowRateDialog(activity)) {
            showRateDialog(activity);
        }
    }

    private static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity, getResourceStyle(activity, "DsoAlertDialog")).setMessage(getResourceString(activity, "dso_f_alert_message")).setCancelable(false).setPositiveButton(getResourceString(activity, "dso_f_alert_positive"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new AlertDialog.Builder(activity, getResourceStyle(activity, "DsoAlertDialog")).setMessage(getResourceString(activity, "dso_s_alert_message")).setCancelable(false).setPositiveButton(getResourceString(activity, "dso_s_alert_positive"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStoreAppPage(activity);
                    }
                }).setNegativeButton(getResourceString(activity, "dso_s_alert_negative"), null).show();
            }
        }).setNegativeButton(getResourceString(activity, "dso_f_alert_negative"), null).show();
    }

    private static void openPlayStoreAppPage(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // A market: link opens the store app; if no app handles it, ActivityNotFoundException
            // leads to the web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void initializeSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(RateDialogHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static void increaseShowRequestCount() {
        int showRequestCount = getShowRequestCount();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SHOW_REQUEST_COUNT, showRequestCount + 1);
        // apply updates the in-memory values at once, so the following getShowRequestCount already
        // sees the new count.
        editor.apply();
    }

    private static int getShowRequestCount() {
        return sharedPreferences.getInt(KEY_SHOW_REQUEST_COUNT, 0);
    }

    private static boolean canShowRateDialog(Context context) {

        int showRequestCount = getShowRequestCount();
        // Example: counts 3, 4 and 6 to 9 fall through to false, and no count above 10 ever
        // matches again.
        int[] showRequestCountList = new int[]{1, 2, 5, 10};

        for (int i = 0; i < showRequestCountList.length; i++) {
            if (showRequestCount == showRequestCountList[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the id found by name, which is 0 when no such resource exists.
     */
    private static int getResourceString(Context context, String key) {
        return context.getResources().getIdentifier(key, "string", context.getPackageName());
    }

    private static int getResourceStyle(Context context, String key) {
        return context.getResources().getIdentifier(key, "style", context.getPackageName());
    }

}
