package com.rallador.rec.netlib.result;

/**
 * result 255 means the countdown was not set.
 */
public class CmdSetCountDownResult extends CmdCommonResult {
}
