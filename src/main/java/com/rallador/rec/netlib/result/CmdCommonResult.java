/*
 * Base of the device answers: every subclass inherits the device address, the TCP and UDP online
 * flags, the lock flag and the result code, and adds its own payload. Online state is two separate
 * booleans, so a device can be reachable over one transport and not over the other.
 */
package com.rallador.rec.netlib.result;

/**
 * Fields most device answers share; result is 0 on success.
 */
public class CmdCommonResult {
    private String macAddr;
    private boolean tcpOnline;
    private boolean udpOnline;
    private boolean bLocked;
    private int result;
    public String getMacAddr() {
        return macAddr;
    }
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
    public boolean isTcpOnline() {
        return tcpOnline;
    }
    public void setTcpOnline(boolean tcpOnline) {
        this.tcpOnline = tcpOnline;
    }
    public boolean isUdpOnline() {
        return udpOnline;
    }
    public void setUdpOnline(boolean udpOnline) {
        this.udpOnline = udpOnline;
    }
    public boolean isbLocked() {
        return bLocked;
    }
    public void setbLocked(boolean bLocked) {
        this.bLocked = bLocked;
    }
    public int getResult() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }
}
