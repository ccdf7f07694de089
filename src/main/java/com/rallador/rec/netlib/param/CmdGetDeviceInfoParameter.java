package com.rallador.rec.netlib.param;

/**
 * Asks for firmware version, name and push flags.
 */
public class CmdGetDeviceInfoParameter extends CmdCommandWithMacParameter {
}
