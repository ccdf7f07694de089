package com.rallador.rec.netlib.param;

/**
 * Asks for the live energy readings.
 */
public class CmdQueryCurrentEnergyParameter extends CmdCommandWithMacParameter {
}
