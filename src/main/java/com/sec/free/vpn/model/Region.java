package com.sec.free.vpn.model;

import java.util.List;

/**
 * Regions flagged vip are separated from free ones by this flag.
 */
public class Region {
    public String id = "";
    public boolean vip = false;

//    "country": "United States",
//    "name": "Free Server 1",
    public String country;
    public String name;
    public List<Server> server;

}
