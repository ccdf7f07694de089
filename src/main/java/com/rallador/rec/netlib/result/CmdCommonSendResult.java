/*
 * Synchronous status of handing a command to the native library, kept apart from the device
 * answer. Here result is a boolean, unlike the int code in CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

/**
 * Immediate answer of the native library to a command.
 */
public class CmdCommonSendResult {
    private boolean result;
    private String exception;
    public boolean isResult() {
        return result;
    }
    public void setResult(boolean result) {
        this.result = result;
    }
    public String getException() {
        return exception;
    }
    public void setException(String exception) {
        this.exception = exception;
    }
}
