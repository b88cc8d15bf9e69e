/*
 * Static accessors for fixed build values: version code and name matching BuildConfig, the package
 * id, an ad app id string and constant booleans.
 */
package com.sec.free.vpn;

public class SecUtils {
	
	
	public static int getVersionCode() {
		return 3060125;
	}
	
	public static String getVersionName() {
		return "3.6.125";
	}
	
	public static String getPackageName() {
		return "com.free.unlimited.vpn.proxy";
	}
	
	public static String getAdmobAppId(){
		return "YOUR_ADMOB_APP_ID";
	}
	
	public static boolean getTrue(){
		return true;
	}
	
	public static boolean getFalse(){
		return false;
	}

}
