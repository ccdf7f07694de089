package com.rallador.rec.netlib.result;

/**
 * result 255 means no free anti-theft slot.
 */
public class CmdSetAntiTheftResult extends CmdCommonResult {
}
