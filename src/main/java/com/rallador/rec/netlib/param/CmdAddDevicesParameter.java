/*
 * Command parameter that carries a list of CmdAddDevicesChild entries alongside the inherited
 * apiID and apiDescription.
 */
package com.rallador.rec.netlib.param;

import java.util.List;

/**
 * The devices owned by the account.
 */
public class CmdAddDevicesParameter extends CmdCommandParameter {
    private List<CmdAddDevicesChild> list;
    public List<CmdAddDevicesChild> getList() {
        return list;
    }
    public void setList(List<CmdAddDevicesChild> list) {
        this.list = list;
    }
}
