/*
 * Global login command with no device address; both strings are stored exactly as given, with no
 * trimming or checks.
 */
package com.rallador.rec.netlib.param;

/**
 * Account of the cloud login; password is already MD5-hashed.
 */
public class CmdSetUseramePasswordParameter extends CmdCommandParameter {
    private String userName;
    private String password;
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPassword() {
        return password;
    }
    /**
     * Pass the hash, for example the output of CommonUtils.encodeMD5, not the plain text.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
