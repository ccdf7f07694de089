package com.rallador.rec.netlib.result;

/**
 * Answer to a countdown delete.
 */
public class CmdDeleteCountDownResult extends CmdCommonResult {
}
