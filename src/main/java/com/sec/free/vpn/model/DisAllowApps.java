/*
 * Keeps a list of package names that is loaded from the selected-apps JSON in RemoteConfigPrefs
 * and edited in memory without duplicates. createIns parses the stored JSON, and restore writes
 * the list back after pruning packages that are no longer installed. The list is only persisted by
 * restore, so edits made with add or remove are saved only when restore runs afterwards. restore
 * does its work on a new thread and changes the same list that the other methods read.
 */
package com.sec.free.vpn.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import com.lanvarix.ads.RemoteConfigPrefs;
import com.sec.free.vpn.MyApplication;
import com.sec.free.vpn.util2.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DisAllowApps {
    public ArrayList<String> disAllowApps = new ArrayList<>();

    /**
     * Resolved once from the application when the class loads, so the application must exist
     * before any use of this class.
     */
    private static PackageManager packageManager = MyApplication.Companion.getApplication().getPackageManager();

    public DisAllowApps() {

    }

    public static DisAllowApps createIns() {
        Context context = MyApplication.Companion.getApplication();
        String apps = RemoteConfigPrefs.Companion.getInstance(context).getSelectedApps();

        Gson gson = new Gson();
        DisAllowApps ret = gson.fromJson(apps, DisAllowApps.class);
        // Gson yields null when nothing is stored, so the caller still gets an empty, usable list.
        if (ret == null) {
            ret = new DisAllowApps();
        }
        return ret;
    }

    public void restore() {
        new Thread() {
            @Override
            public void run() {
                // Missing packages are gathered first and removed afterwards, because removing
                // while the for-each loop runs would throw ConcurrentModificationException.
                List<String> unList = new ArrayList<>();
                for (String pkg : disAllowApps) {
                    if (!DisAllowApps.this.isAppExist(pkg)) {
                        unList.add(pkg);
                    }
                }
                for (String item : unList) {
                    disAllowApps.remove(item);
                }
                Context context = MyApplication.Companion.getApplication();
                RemoteConfigPrefs ins = RemoteConfigPrefs.Companion.getInstance(context);

                Gson gson = new Gson();
                // The whole object is serialized, giving {"disAllowApps":[...]}, which is the
                // shape createIns parses back.
                String packages = gson.toJson(DisAllowApps.this);
                AppLog.error("rowan", "restore : " + packages);
                ins.setSelectedApps(packages);
            }
        }.start();
    }

    /**
     * A NameNotFoundException leaves info null, so an uninstalled package returns false.
     */
    protected boolean isAppExist(String pkgName) {
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        }
        return true;
    }


    public void addDisAllowApp(String pkg) {
        if (!disAllowApps.contains(pkg)) {
            disAllowApps.add(pkg);
        }
    }

    public boolean isInDisAllowApps(String pkg) {
        return disAllowApps.contains(pkg);
    }

    public void removeDisAllowApp(String pkg) {
        if (disAllowApps.contains(pkg)) {
            disAllowApps.remove(pkg);
        }
    }

}
