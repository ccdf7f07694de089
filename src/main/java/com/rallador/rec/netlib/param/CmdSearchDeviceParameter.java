/*
 * Carries a Wi-Fi network name, a password and a wait time in seconds for a device search. The
 * setters store values without checks, and waitSeconds stays 0 unless it is set.
 */
package com.rallador.rec.netlib.param;

public class CmdSearchDeviceParameter extends CmdCommandParameter {
	private String utf8OfSSID;
	private String password;
	private int waitSeconds;
	
	public String getUtf8OfSSID() {
		return utf8OfSSID;
	}
	public void setUtf8OfSSID(String utf8OfSSID) {
		this.utf8OfSSID = utf8OfSSID;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getWaitSeconds() {
		return waitSeconds;
	}
	public void setWaitSeconds(int waitSeconds) {
		this.waitSeconds = waitSeconds;
	}
	
	
}
