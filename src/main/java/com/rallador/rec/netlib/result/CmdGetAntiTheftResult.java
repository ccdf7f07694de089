/*
 * Anti-theft query answer: the pin plus one DeviceAntiTheftInfo per window, each sharing the timer
 * entry fields.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

/**
 * All anti-theft windows of one pin.
 */
public class CmdGetAntiTheftResult extends CmdCommonResult {
    private int pinIndex;
    /**
     * data has no default, so it stays null until setData runs.
     */
    private List<DeviceAntiTheftInfo> data;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
    public List<DeviceAntiTheftInfo> getData() {
        return data;
    }
    public void setData(List<DeviceAntiTheftInfo> data) {
        this.data = data;
    }
}
