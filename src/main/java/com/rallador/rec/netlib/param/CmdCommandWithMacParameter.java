/*
 * Adds the macAddr that identifies the target device; CmdCommandWithPinParameter and every
 * single-device command inherit it.
 */
package com.rallador.rec.netlib.param;

/**
 * Base of the commands addressed to one device.
 */
public class CmdCommandWithMacParameter extends CmdCommandParameter {
    private String macAddr;
    public String getMacAddr() {
        return macAddr;
    }
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
