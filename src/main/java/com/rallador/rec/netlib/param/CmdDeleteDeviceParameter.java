package com.rallador.rec.netlib.param;

/**
 * Removes the device from the list of owned devices.
 */
public class CmdDeleteDeviceParameter extends CmdCommandWithMacParameter {
}
