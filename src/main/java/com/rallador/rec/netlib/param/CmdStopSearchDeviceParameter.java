package com.rallador.rec.netlib.param;

/**
 * Stops a running device search; no fields of its own.
 */
public class CmdStopSearchDeviceParameter extends CmdCommandParameter {
}
