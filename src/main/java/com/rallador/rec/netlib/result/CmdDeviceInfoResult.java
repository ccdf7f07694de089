/*
 * Device info answer: it adds the firmware version, the name and one PushStatus entry per pin to
 * the common status fields.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

/**
 * Firmware version, device name and the push flag of each pin.
 */
public class CmdDeviceInfoResult extends CmdCommonResult {
    private String swVersion;
    /**
     * Look entries up by PushStatus.pinIndex rather than by list position; this class neither
     * orders nor checks the list.
     */
    private List<PushStatus> pushFlag;
    private String deviceName;
    public String getSwVersion() {
        return swVersion;
    }
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }
    public List<PushStatus> getPushFlag() {
        return pushFlag;
    }
    public void setPushFlag(List<PushStatus> pushFlag) {
        this.pushFlag = pushFlag;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
