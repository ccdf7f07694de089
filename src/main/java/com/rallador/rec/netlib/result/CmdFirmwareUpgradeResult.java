/*
 * Progress answer; check result before process. For example, result 0 with process 40 means 40
 * percent done, and process 100 means finished.
 */
package com.rallador.rec.netlib.result;

/**
 * Upgrade progress: result 0 with process up to 100, or result 255 (process 255 = failed).
 */
public class CmdFirmwareUpgradeResult extends CmdCommonResult {
    private int process;
    public int getProcess() {
        return process;
    }
    public void setProcess(int process) {
        this.process = process;
    }
}
