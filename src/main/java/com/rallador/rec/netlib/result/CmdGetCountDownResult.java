/*
 * Countdown query answer: the pin plus a list of DeviceCountDownInfo entries, on top of the common
 * status fields.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

/**
 * All countdowns of one pin.
 */
public class CmdGetCountDownResult extends CmdCommonResult {
    private int pinIndex;
    /**
     * data has no default, so it stays null until setData runs.
     */
    private List<DeviceCountDownInfo> data;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
    public List<DeviceCountDownInfo> getData() {
        return data;
    }
    public void setData(List<DeviceCountDownInfo> data) {
        this.data = data;
    }
}
