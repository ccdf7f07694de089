/*
 * Global command, tied to no device, that passes one integer log level to the native library.
 */
package com.rallador.rec.netlib.param;

/**
 * Log level of the native library.
 */
public class CmdSetLogParameter extends CmdCommandParameter {
    private int logLevel;
    public int getLogLevel() {
        return logLevel;
    }
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
