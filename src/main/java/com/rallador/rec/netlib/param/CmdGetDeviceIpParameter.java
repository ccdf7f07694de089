package com.rallador.rec.netlib.param;

/**
 * Asks for the device IP address.
 */
public class CmdGetDeviceIpParameter extends CmdCommandWithMacParameter {
}
