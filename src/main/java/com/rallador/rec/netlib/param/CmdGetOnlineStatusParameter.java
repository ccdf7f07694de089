/*
 * Online status query for one device; its only added field picks between the cached state and a
 * fresh round trip to the device.
 */
package com.rallador.rec.netlib.param;

/**
 * fromDevice is 0 to answer from the cache, 1 to ask the device.
 */
public class CmdGetOnlineStatusParameter extends CmdCommandWithMacParameter {
    private int fromDevice;
    public int getFromDevice() {
        return fromDevice;
    }
    public void setFromDevice(int fromDevice) {
        this.fromDevice = fromDevice;
    }
}
