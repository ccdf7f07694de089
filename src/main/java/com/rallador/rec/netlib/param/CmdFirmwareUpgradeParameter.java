/*
 * Firmware upgrade command addressed by the inherited macAddr, adding only the swUrl string.
 */
package com.rallador.rec.netlib.param;

/**
 * swUrl is the firmware to install.
 */
public class CmdFirmwareUpgradeParameter extends CmdCommandWithMacParameter {
    private String swUrl;
    public String getSwUrl() {
        return swUrl;
    }
    public void setSwUrl(String swUrl) {
        this.swUrl = swUrl;
    }
}
