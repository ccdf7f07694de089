package com.rallador.rec.netlib.param;

/**
 * Same fields as the timer query.
 */
public class CmdGetAntiTheftParameter extends CmdGetAlarmParameter {
}
