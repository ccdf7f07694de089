/*
 * Timer add-or-replace command for one device pin, with a weekday mask, an activation flag and a
 * start and stop time. CmdSetAntiTheftParameter inherits every field, so anti-theft windows are
 * written the same way.
 */
package com.rallador.rec.netlib.param;

/**
 * index 0xFF adds a timer, any other value replaces that slot. 255 in an hour or minute means "not set".
 */
public class CmdSetAlarmParameter extends CmdCommandWithPinParameter {
    private int index;
    /**
     * For example, Monday to Friday sets bits 1 through 5: 2+4+8+16+32 = 62, or 0x3E.
     */
    private int repeat; // bit 0 = Sunday ... bit 6 = Saturday
    private int bActivated;
    /**
     * Start and stop are separate hour and minute pairs, so either pair can hold 255 on its own
     * while the other is set.
     */
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public int getRepeat() {
        return repeat;
    }
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
    public int getbActivated() {
        return bActivated;
    }
    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }
    public int getStartHour() {
        return startHour;
    }
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }
    public int getStartMinute() {
        return startMinute;
    }
    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }
    public int getStopHour() {
        return stopHour;
    }
    public void setStopHour(int stopHour) {
        this.stopHour = stopHour;
    }
    public int getStopMinute() {
        return stopMinute;
    }
    public void setStopMinute(int stopMinute) {
        this.stopMinute = stopMinute;
    }
}
