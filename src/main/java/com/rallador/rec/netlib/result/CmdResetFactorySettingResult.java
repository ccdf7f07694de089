package com.rallador.rec.netlib.result;

/**
 * result 0 means the reset succeeded.
 */
public class CmdResetFactorySettingResult extends CmdCommonResult {
}
