package com.sec.free.vpn.model;

/**
 * Port and load are long to match numeric JSON values, e.g. port 53.
 */
public class Server {

//    "proto": "udp",
//    "port": 53,
//    "load": 24
    public String ip;
    public String proto;
    public long port;
    public long load;

}
