/*
 * Holds one countdown entry's index, repeat flag, activation flag, time and brightness on top of
 * its superclass. All the setters store values without checks.
 */
package com.rallador.rec.netlib.param;

public class CmdSetCountDownParameter extends CmdCommandWithPinParameter {
	/**
	 * When left unset, index is 0 rather than CountDown.DEFAULT_INDEX (1), so a caller that wants
	 * the default must set it.
	 */
	private int index;
	private int repeat;
	/**
	 * Defaults to 0, while CountDown.DEFAULT_COUNT_DOWN_OPEN is 1.
	 */
	private int bActivated;
	private int countDownTime;
	/**
	 * Stored as a long, unlike the int brightness in CmdControlDeviceParameter; an int argument
	 * widens to it without loss.
	 */
	private long brightLevel;
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public int getbActivated() {
		return bActivated;
	}
	public void setbActivated(int bActivated) {
		this.bActivated = bActivated;
	}
	public int getCountDownTime() {
		return countDownTime;
	}
	public void setCountDownTime(int countDownTime) {
		this.countDownTime = countDownTime;
	}
	public long getBrightLevel() {
		return brightLevel;
	}
	public void setBrightLevel(long brightLevel) {
		this.brightLevel = brightLevel;
	}
	
	
}
