/*
 * Adds pinIndex to the inherited macAddr, so a command names both the device and the pin it acts
 * on.
 */
package com.rallador.rec.netlib.param;

/**
 * Base of the commands addressed to one pin (circuit) of a device.
 */
public class CmdCommandWithPinParameter extends CmdCommandWithMacParameter {
    private int pinIndex;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
}
