/*
 * Global command with no device address that tells the library whether the app is paused.
 */
package com.rallador.rec.netlib.param;

/**
 * appPause is 0 while the app is in the foreground, 1 in the background.
 */
public class CmdSetPhoneSleepParameter extends CmdCommandParameter {
    private int appPause;
    public int getAppPause() {
        return appPause;
    }
    public void setAppPause(int appPause) {
        this.appPause = appPause;
    }
}
