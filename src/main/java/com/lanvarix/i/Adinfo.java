/*
 * Plain public-field holder of five strings, two ints starting at 1 and three booleans, with no
 * methods or logic.
 */
package com.lanvarix.i;

public class Adinfo {
    public String appId = "";
    public String spalshNativeId = "";
    public String homeBannerId = "";
    public String resultNativeId = "";
    public String resultCardNativeId = "";

    public int splashNativeStyle = 1;
    public int resultNativeStyle = 1;

    public boolean splashNativeBack = true;
    public boolean resultNativeBack = true;
    public boolean inLoadingback = false;

}
