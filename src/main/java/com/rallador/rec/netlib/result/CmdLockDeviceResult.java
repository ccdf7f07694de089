package com.rallador.rec.netlib.result;

/**
 * Answer to a lock command.
 */
public class CmdLockDeviceResult extends CmdCommonResult {
}
