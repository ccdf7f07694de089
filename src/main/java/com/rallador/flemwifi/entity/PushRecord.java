/*
 * Stores one pushed event about a device: its MAC, position and command, text, time and read flag,
 * plus a checkbox flag for selection, and can be written with Java serialization. The EVENT_
 * constants number twelve event kinds from 0 to 11. equals identifies a record by MAC and push
 * time together.
 */
package com.rallador.flemwifi.entity;

import com.rallador.flemwifi.utils.StringUtil;

import java.io.Serializable;


public class PushRecord implements Serializable {
    /**
     * Codes come in pairs, the even value for an open, online or success event and the next odd
     * value for its close, offline or failure counterpart, e.g. 2 and 3 for a countdown.
     */
    public static final int EVENT_TIMER_OPEN = 0;
    public static final int EVENT_TIMER_CLOSE = 1;
    public static final int EVENT_COUNT_DOWN_OPEN = 2;
    public static final int EVENT_COUNT_DOWN_CLOSE = 3;
    public static final int EVENT_ANTI_THIEF_OPEN = 4;
    public static final int EVENT_ANTI_THIEF_CLOSE= 5;
    public static final int EVENT_DEVICE_OPEN  = 6;
    public static final int EVENT_DEVICE_CLOSE = 7;
    public static final int EVENT_DEVICE_ONLINE = 8;
    public static final int EVENT_DEVICE_OFFLINE = 9;
    public static final int EVENT_FIRMWARE_UPDATE_SUCCESS = 10;
    public static final int EVENT_FIRMWARE_UPDATE_FAIL = 11;
    private static final String TAG = "PushRecord";
    private int id;
    private String mac;
    private int protocolIndex;
    private String addressCode;
    private int pushId;
    private int position;
    private int cmd;
    private String pushContent;
    private long pushTime;
    private int isRead;
    /**
     * Starts false and, being a non-transient field, is saved along with the rest when the record
     * is serialized.
     */
    private boolean isCheckBoxChecked = false;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getProtocolIndex() {
        return protocolIndex;
    }

    public void setProtocolIndex(int protocolIndex) {
        this.protocolIndex = protocolIndex;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        isCheckBoxChecked = checkBoxChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o != null) {
            PushRecord push = (PushRecord) o;
            // A record with an empty MAC or a push time of 0 is never equal to anything, not even
            // itself; for example mac AA with time 0 compared to itself gives false.
            if (!StringUtil.isEmpty(push.getMac()) && (push.getPushTime() != 0l)) {
                res = push.getMac().equals(this.mac);
                if (res && push.getPushTime() == pushTime) {
                    res = true;
                } else {
                    res = false;
                }
            }
        }
        return res;
    }
}
