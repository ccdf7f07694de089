/*
 * Declares no members of its own, so it carries only the superclass's state.
 */
package com.rallador.rec.netlib.param;

public class CmdGetDeviceStatusParameter extends CmdCommandWithPinParameter {
	
}
