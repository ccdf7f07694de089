package com.rallador.rec.netlib.result;

/**
 * result 255 means no free timer slot.
 */
public class CmdSetAlarmResult extends CmdCommonResult {
}
