/*
 * Holds four String fields that describe one device, each with a plain getter and setter. It has
 * no superclass besides Object. The fields start as null, and the setters accept any value, null
 * included.
 */
package com.rallador.rec.netlib.param;

public class CmdAddDevicesChild {
	private String macAddr;
	private String companyCode;
	private String deviceType;
	private String authCode;
	public String getMacAddr() {
		return macAddr;
	}
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}
	public String getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
