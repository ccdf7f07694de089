/*
 * Root of the parameter hierarchy: every command object carries these two fields, and the Mac and
 * Pin subclasses add device and pin addressing on top.
 */
package com.rallador.rec.netlib.param;

/**
 * Base of every command: apiID selects the command, apiDescription names it.
 */
public class CmdCommandParameter {
    private int apiID;
    private String apiDescription;
    public int getApiID() {
        return apiID;
    }
    public void setApiID(int apiID) {
        this.apiID = apiID;
    }
    public String getApiDescription() {
        return apiDescription;
    }
    public void setApiDescription(String apiDescription) {
        this.apiDescription = apiDescription;
    }
}
