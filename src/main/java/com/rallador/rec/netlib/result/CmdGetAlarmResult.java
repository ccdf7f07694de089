/*
 * Timer query answer: the pin it covers plus one DeviceAlarmInfo per timer, on top of the common
 * status fields.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

/**
 * All timers of one pin.
 */
public class CmdGetAlarmResult extends CmdCommonResult {
    private int pinIndex;
    /**
     * data has no default, so it stays null until setData runs.
     */
    private List<DeviceAlarmInfo> data;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
    public List<DeviceAlarmInfo> getData() {
        return data;
    }
    public void setData(List<DeviceAlarmInfo> data) {
        this.data = data;
    }
}
