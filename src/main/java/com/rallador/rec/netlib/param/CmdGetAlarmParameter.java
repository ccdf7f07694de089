/*
 * Timer query for one device pin; CmdGetAntiTheftParameter inherits it, so anti-theft queries
 * follow the same index rule.
 */
package com.rallador.rec.netlib.param;

/**
 * index 0 asks for all timers of the pin.
 */
public class CmdGetAlarmParameter extends CmdCommandWithPinParameter {
    private int index;
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
