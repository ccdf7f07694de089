/*
 * Carries a network type and the phone's address as a single int. When networkType is never set it
 * is 0, which matches NetworkType.MOBILE.
 */
package com.rallador.rec.netlib.param;

public class CmdSetNetworkIpParameter extends CmdCommandParameter{
	private int networkType;
	private int phoneIp;
	
	public int getNetworkType() {
		return networkType;
	}
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}
	public int getPhoneIp() {
		return phoneIp;
	}
	public void setPhoneIp(int phoneIp) {
		this.phoneIp = phoneIp;
	}
}
