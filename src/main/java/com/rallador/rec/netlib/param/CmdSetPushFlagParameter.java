/*
 * Push toggle for one device pin; CmdSetPushFlagResult and PushStatus carry the same pinIndex and
 * pushStatus pair.
 */
package com.rallador.rec.netlib.param;

/**
 * pushStatus 1 turns push messages of the pin on, 0 off.
 */
public class CmdSetPushFlagParameter extends CmdCommandWithPinParameter {
    private int pushStatus;
    public int getPushStatus() {
        return pushStatus;
    }
    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
