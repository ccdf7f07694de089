package com.rallador.rec.netlib.param;

/**
 * Binds the device to this phone.
 */
public class CmdLockDeviceParameter extends CmdCommandWithMacParameter {
}
