/*
 * Plain holder for a country string, a boolean flag and a long, with defaults.
 */
package com.sec.free.vpn.model;

public class Info {
    public String userCountry = "";

    public boolean bFirst = false;

    public long showTime = 0;
}
