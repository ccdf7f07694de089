package com.rallador.rec.netlib.param;

/**
 * An anti-theft window has the same fields as a timer.
 */
public class CmdSetAntiTheftParameter extends CmdSetAlarmParameter {
}
