/*
 * Global command with no device address; serverType is passed as a bare int, with no range check
 * here.
 */
package com.rallador.rec.netlib.param;

/**
 * Selects the cloud server the native library talks to.
 */
public class CmdSetServerParameter extends CmdCommandParameter {
    private int serverType;
    public int getServerType() {
        return serverType;
    }
    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
