/*
 * Push toggle answer: the same pinIndex and pushStatus pair as PushStatus, on top of the common
 * status fields, so it matches one entry of CmdDeviceInfoResult.pushFlag by pinIndex.
 */
package com.rallador.rec.netlib.result;

/**
 * The push flag now set on the pin.
 */
public class CmdSetPushFlagResult extends CmdCommonResult {
    private int pinIndex;
    private int pushStatus;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
    public int getPushStatus() {
        return pushStatus;
    }
    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
