/*
 * Countdown delete command for one device pin; it extends the pin base directly, not the timer
 * delete class.
 */
package com.rallador.rec.netlib.param;

/**
 * index is a single slot here, not a list as for timers.
 */
public class CmdDeleteCountDownParameter extends CmdCommandWithPinParameter {
    private int index;
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
