/*
 * Search answer carrying the device type, company code and auth code of one found device, on top
 * of the common status fields. Callers keep receiving these until timeout is true;
 * CmdStopSearchDeviceParameter ends a search early.
 */
package com.rallador.rec.netlib.result;

/**
 * One device found by a search; timeout true ends the search.
 */
public class CmdSearchDeviceResult extends CmdCommonResult {
    private boolean timeout;
    private String deviceType;
    private String companyCode;
    private String authCode;
    public boolean isTimeout() {
        return timeout;
    }
    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getCompanyCode() {
        return companyCode;
    }
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
    public String getAuthCode() {
        return authCode;
    }
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
