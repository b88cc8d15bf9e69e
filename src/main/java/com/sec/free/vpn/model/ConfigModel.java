/*
 * Plain holder grouping an Ac, two Region lists, an Info and a Result.
 */
package com.sec.free.vpn.model;

import com.lanvarix.i.Result;

import java.util.List;

public class ConfigModel {

    public Ac a;
    public List<Region> region;
    public List<Region> freeRegion;

    // 用户信息
    public Info info;

    public Result r;


}
