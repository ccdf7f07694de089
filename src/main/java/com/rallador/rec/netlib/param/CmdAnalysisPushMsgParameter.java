/*
 * Command parameter holding one raw push payload string, plus the inherited apiID and
 * apiDescription, for the library to decode.
 */
package com.rallador.rec.netlib.param;

/**
 * pushData is the "data" string of a received push message.
 */
public class CmdAnalysisPushMsgParameter extends CmdCommandParameter {
    private String pushData;
    public String getPushData() {
        return pushData;
    }
    public void setPushData(String pushData) {
        this.pushData = pushData;
    }
}
