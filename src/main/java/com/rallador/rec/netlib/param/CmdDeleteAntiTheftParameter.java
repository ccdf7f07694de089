package com.rallador.rec.netlib.param;

/**
 * Same fields as the timer delete.
 */
public class CmdDeleteAntiTheftParameter extends CmdDeleteAlarmParameter {
}
