package com.rallador.rec.netlib.result;

/**
 * Answer to a timer delete.
 */
public class CmdDeleteAlarmResult extends CmdCommonResult {
}
