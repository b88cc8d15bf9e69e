/*
 * Starts two outgoing intents from a given context. One is a chooser for sharing a plain text
 * message that points to the app's store listing. The other is a chooser for opening the privacy
 * policy page with any app that can view it.
 */
package com.sec.free.vpn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.magicmotion.vpnman.R;

public class UtilsDso {


    /**
     * The message is the share title, a space, the app name, a blank line, then the store link.
     * The link ends with the running package name, so it follows whatever package id the app is
     * installed under.
     */
    public static void shareApplicationUrl(Context context) {
        String message=context.getString(R.string.dso_share_title);
        message+=" ";
        message+=context.getString(com.sec.free.vpn.R.string.app_name);
        message+="\n";
        message+="\n";
        message+="https://play.google.com/store/apps/details?id=";
        message+=context.getPackageName();

        // ACTION_SEND with text/plain lets any text-sharing app receive the message; the chooser
        // always asks the user to pick one.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.dso_share_with));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.dso_share_with)));
    }

    public static void openPrivacyPolicy(Context context){
        String url = "https://docs.example/privacy-policy";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        context.startActivity(Intent.createChooser(browserIntent, "Open With :"));
    }



}
