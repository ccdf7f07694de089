package com.rallador.rec.netlib.param;

/**
 * Releases the device from this phone.
 */
public class CmdUnlockDeviceParameter extends CmdCommandWithMacParameter {
}
