/*
 * Standalone exception report that is not a CmdCommonResult subclass, so it carries no device
 * address, only exceptionId.
 */
package com.rallador.rec.netlib.result;

/**
 * Exception reported by the native library; exceptionId 0 means the UDP port is taken.
 */
public class CmdExceptionResult {
    private int exceptionId;
    public int getExceptionId() {
        return exceptionId;
    }
    public void setExceptionId(int exceptionId) {
        this.exceptionId = exceptionId;
    }
}
