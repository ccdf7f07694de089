package com.rallador.rec.netlib.result;

/**
 * Online state of a device, queried or reported on change.
 */
public class CmdOnlineStatusResult extends CmdCommonResult {
}
