package com.rallador.rec.netlib.result;

/**
 * Answer to an anti-theft delete.
 */
public class CmdDeleteAntiTheftResult extends CmdCommonResult {
}
