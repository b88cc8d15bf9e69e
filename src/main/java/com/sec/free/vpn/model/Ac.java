/*
 * Plain data holder with three public string fields and no behaviour.
 */
package com.sec.free.vpn.model;

public class Ac {

    public String p;
    public String r;
    public String u;
}
