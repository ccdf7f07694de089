/*
 * Adds an unchecked int brightness level to its superclass; BrightLevel names 0 and 255 as levels.
 */
package com.rallador.rec.netlib.param;

public class CmdControlDeviceParameter extends CmdCommandWithPinParameter {
	private int brightLevel;

	public int getBrightLevel() {
		return brightLevel;
	}

	public void setBrightLevel(int brightLevel) {
		this.brightLevel = brightLevel;
	}
}
