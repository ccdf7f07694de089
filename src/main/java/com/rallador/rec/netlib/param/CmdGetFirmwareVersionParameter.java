package com.rallador.rec.netlib.param;

/**
 * Asks for the latest firmware version and its URL.
 */
public class CmdGetFirmwareVersionParameter extends CmdCommandWithMacParameter {
}
