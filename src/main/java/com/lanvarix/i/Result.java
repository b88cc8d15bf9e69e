/*
 * Plain public-field settings holder with defaults and a fresh nested Adinfo; it has no methods,
 * so callers read and write the fields directly.
 */
package com.lanvarix.i;

public class Result {
    public boolean homeBannerShow = false;
    public long noAdTime = 0;
    public int splashWaitCount = 20;
    public boolean splashAdBack = true;
    public boolean splash_native = false;
    public boolean disallow_bt = false;
    public String updateUrl = "";
    public String updateContent = "";
    public String updateTitle = "";

    /**
     * Boxed Boolean, unlike the other flags, so it can also hold null, and unboxing a null would
     * throw.
     */
    public Boolean updateDialogCancelable = true;

    public boolean loadAdmob = true;
    public Adinfo adinfo = new Adinfo();

    public boolean alreadClickNoShow = true;
    // 3 hours in milliseconds
    public long alreadyClickNoShowTime = 3 * 60 * 60 * 1000;

    public boolean bSkipViewShow = false;
    public boolean autoLoadNext =false;

}
