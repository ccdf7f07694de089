package com.rallador.rec.netlib.param;

/**
 * Resets the device to factory settings.
 */
public class CmdResetFactorySettingParameter extends CmdCommandWithMacParameter {
}
