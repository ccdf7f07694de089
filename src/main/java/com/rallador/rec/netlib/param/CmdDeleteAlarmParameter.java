/*
 * Timer delete command that addresses one device pin and lists several slot indexes at once;
 * CmdDeleteAntiTheftParameter reuses it unchanged.
 */
package com.rallador.rec.netlib.param;

import java.util.List;

/**
 * index holds the slots to delete.
 */
public class CmdDeleteAlarmParameter extends CmdCommandWithPinParameter {
    private List<Integer> index;
    public List<Integer> getIndex() {
        return index;
    }
    public void setIndex(List<Integer> index) {
        this.index = index;
    }
}
