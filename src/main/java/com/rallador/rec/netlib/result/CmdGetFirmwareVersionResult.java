/*
 * Firmware version answer with two strings on top of the common status fields;
 * CommonUtils.getFilename(swUrl) extracts the file name, e.g. "fw.bin" from "a/b/fw.bin".
 */
package com.rallador.rec.netlib.result;

/**
 * Latest firmware version and where to get it.
 */
public class CmdGetFirmwareVersionResult extends CmdCommonResult {
    private String swVersion;
    private String swUrl;
    public String getSwVersion() {
        return swVersion;
    }
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }
    public String getSwUrl() {
        return swUrl;
    }
    public void setSwUrl(String swUrl) {
        this.swUrl = swUrl;
    }
}
