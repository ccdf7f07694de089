/*
 * IP answer; turning ipAddr into dotted text depends on byte order, which this class does not fix.
 */
package com.rallador.rec.netlib.result;

/**
 * ipAddr holds the IPv4 address in an int.
 */
public class CmdGetDeviceIpResult extends CmdCommonResult {
    private int ipAddr;
    public int getIpAddr() {
        return ipAddr;
    }
    public void setIpAddr(int ipAddr) {
        this.ipAddr = ipAddr;
    }
}
