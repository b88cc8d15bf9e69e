/*
 * Builds a one-shot snapshot of VIP and connection state, install data, locale, installer and
 * network type, and turns it into JSON with Gson. create fills every field from the platform and
 * app singletons. toJson then emits the fields under their exact names, so renaming a field
 * changes the JSON keys.
 */
package com.sec.free.vpn.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanvarix.ads.OrganicPrefs;
import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.MyApplication;
import com.sec.free.vpn.SecUtils;
import com.sec.free.vpn.user.VipStatus;
import com.sec.free.vpn.util2.AppLog;

public class PostBody {
    public String Language;
    public String af_status = "";
    public String networkType;

    public boolean vip = false; // vip状态
    public boolean connected = false;
    public String country = "";// 用户所在国家

    public int sdkVersion;

    public long installTime;// 安装时间，毫秒
    public int appVersion; // app的版本
    public String packgeName;// 包名
    public int osVersion;
    public String uuid; // 唯一标示 android_id获取值
    public String installer = ""; // 安装渠道，无则为none

    public static PostBody create(Context context) {
        PostBody body = new PostBody();
        body.vip = VipStatus.INSTANCE.isVip();
        body.connected =  MyApplication.Companion.isConnected();
        body.af_status = OrganicPrefs.Companion.getInstance(context).getOrganic();
        body.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both fields get the same API level, for example 34 on Android 14.
        body.sdkVersion = body.osVersion = Build.VERSION.SDK_INT;
        body.country = RemoteConfigPrefs.Companion.getInstance(context).getUserCountry();
        // If the package lookup fails, installTime, appVersion and packgeName keep their defaults
        // (0, 0 and null). The version and package name come from SecUtils, but they are set
        // inside the try, so they are skipped too.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            body.installTime = pInfo.firstInstallTime;
            AppLog.error("first_time", body.installTime+"");
            // Version and package come from SecUtils.
            body.appVersion = SecUtils.getVersionCode();
            body.packgeName = SecUtils.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the language code is kept, for example "en" from en_US.
        body.Language = context.getResources().getConfiguration().locale.getLanguage();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null or empty installer is reported as "none", for example on sideloaded installs.
        body.installer = TextUtils.isEmpty(installerPackageName) ? "none" : installerPackageName;
        Log.e("ApiParams", "installer : " + body.installer);
        // The type constant is sent as a decimal string, for example "1" for TYPE_WIFI or "0" for
        // TYPE_MOBILE. With no active network it is "unknow".
        if (connectivityManager.getActiveNetworkInfo() != null) {
            body.networkType = connectivityManager.getActiveNetworkInfo().getType() + "";
        } else {
            body.networkType = "unknow";
        }

        return body;
    }

    /**
     * Keys follow the field names as spelled, such as packgeName and Language.
     */
    public String toJson() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
