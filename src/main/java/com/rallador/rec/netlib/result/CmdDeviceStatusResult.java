/*
 * Represents a device status reply. It adds a circuit index and a brightness level to the fields
 * inherited from CmdOnlineStatusResult, and uses plain accessors with no checks.
 */
package com.rallador.rec.netlib.result;

public class CmdDeviceStatusResult extends CmdOnlineStatusResult{
    private int pinIndex; //原始索引值，哪个index就代表当前时第几回路
    private int brightLevel; //灯的亮度

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getBrightLevel() {
        return brightLevel;
    }

    public void setBrightLevel(int brightLevel) {
        this.brightLevel = brightLevel;
    }
}
