package com.rallador.rec.netlib.result;

/**
 * Answer to an unlock command.
 */
public class CmdUnlockDeviceResult extends CmdCommonResult {
}
