/*
 * Models one device as a mutable record: identity strings such as the MAC address, names and image
 * names, sync and delete flags, IP, online state over UDP and TCP, lists of alarm, countdown and
 * anti-theft timers, an energy reading, two single timers and per-channel flags kept in two-slot
 * boolean arrays. Instances come from fromJson, which fills only the identity fields, or from a
 * Parcel, whose constructor reads every field in the exact order writeToParcel writes them. equals
 * and hashCode both rest on macAddr alone, so hash collections and list lookups treat devices with
 * the same MAC as one.
 */
package com.rallador.flemwifi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallador.flemwifi.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Device implements Parcelable {
    public String macAddr;
    public String companyCode;
    public String authCode;
    public String deviceType;
    public String deviceName;
    public String deviceName2;
    public String imageName;
    public String imageName2;
    public int orderNumber;

    private int operationType;

    private int isSynch;

    private int isDeleted;

    private String ip;

    private int lockStatus;

    private boolean udpOnline;

    private boolean tcpOnline;

    private String currentVersion;

    private List<Timer> alarmList;
    private List<CountDown> countDownList;
    private List<Timer> antiTheftList;
    private EnergyParameter energy;
    private Timer mRestartTimer;
    private Timer mPowerTimer;

    private int dimmerProgress;
    private boolean isCheckBoxChecked;
    /**
     * openState starts both slots false, pushOpenState both true and isWaitForSwitch both false.
     * Setters and the parcel constructor replace the array itself, so its length is whatever the
     * caller or the parcel supplied.
     */
    private boolean[] openState = new boolean[]{false, false};
    private boolean[] pushOpenState = new boolean[]{true, true};
    private boolean[] isWaitForSwitch = new boolean[]{false, false};

    private int isNewDevice = 0;

    /**
     * Sets isCheckBoxChecked to false, the value a boolean field already has; all other fields
     * keep their declared defaults.
     */
    public Device() {
        isCheckBoxChecked = false;
    }

    /**
     * Reads in the same sequence writeToParcel writes: eight strings, four ints, a string, an int,
     * two bytes, a string, three typed lists, three parcelables, an int, a byte, three boolean
     * arrays and a final int. Any field added or moved must change both methods at the same spot,
     * or later values are read from the wrong offsets.
     */
    protected Device(Parcel in) {
        macAddr = in.readString();
        companyCode = in.readString();
        authCode = in.readString();
        deviceName = in.readString();
        deviceName2 = in.readString();
        imageName = in.readString();
        imageName2 = in.readString();
        deviceType = in.readString();
        orderNumber = in.readInt();
        operationType = in.readInt();
        isSynch = in.readInt();
        isDeleted = in.readInt();
        ip = in.readString();
        lockStatus = in.readInt();
        udpOnline = in.readByte() != 0;
        tcpOnline = in.readByte() != 0;
        currentVersion = in.readString();
        // Each list is rebuilt through the element type's CREATOR; a list written as null comes
        // back null, and CountDown entries return with only the fields CountDown itself parcels.
        alarmList = in.createTypedArrayList(Timer.CREATOR);
        countDownList = in.createTypedArrayList(CountDown.CREATOR);
        antiTheftList = in.createTypedArrayList(Timer.CREATOR);
        // Each nested object is read with its own class's loader so the framework can find its
        // CREATOR; a null written by writeParcelable reads back as null.
        energy = in.readParcelable(EnergyParameter.class.getClassLoader());
        mRestartTimer = in.readParcelable(Timer.class.getClassLoader());
        mPowerTimer = in.readParcelable(Timer.class.getClassLoader());
        dimmerProgress = in.readInt();
        isCheckBoxChecked = in.readByte() != 0;
        // These arrays take the length that was written, so a device can carry arrays longer or
        // shorter than two after a round trip if a setter changed them.
        openState = in.createBooleanArray();
        pushOpenState = in.createBooleanArray();
        isWaitForSwitch = in.createBooleanArray();
        isNewDevice = in.readInt();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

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

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName2() {
        return deviceName2;
    }

    public void setDeviceName2(String deviceName2) {
        this.deviceName2 = deviceName2;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName2() {
        return imageName2;
    }

    public void setImageName2(String imageName2) {
        this.imageName2 = imageName2;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getIsSynch() {
        return isSynch;
    }

    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean isUdpOnline() {
        return udpOnline;
    }

    public void setUdpOnline(boolean udpOnline) {
        this.udpOnline = udpOnline;
    }

    public boolean isTcpOnline() {
        return tcpOnline;
    }

    public void setTcpOnline(boolean tcpOnline) {
        this.tcpOnline = tcpOnline;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public List<Timer> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<Timer> alarmList) {
        this.alarmList = alarmList;
    }

    public List<CountDown> getCountDownList() {
        return countDownList;
    }

    public void setCountDownList(List<CountDown> countDownList) {
        this.countDownList = countDownList;
    }

    public List<Timer> getAntiTheftList() {
        return antiTheftList;
    }

    public void setAntiTheftList(List<Timer> antiTheftList) {
        this.antiTheftList = antiTheftList;
    }

    public EnergyParameter getEnergy() {
        return energy;
    }

    public void setEnergy(EnergyParameter energy) {
        this.energy = energy;
    }

    public Timer getmRestartTimer() {
        return mRestartTimer;
    }

    public void setmRestartTimer(Timer mRestartTimer) {
        this.mRestartTimer = mRestartTimer;
    }

    public Timer getmPowerTimer() {
        return mPowerTimer;
    }

    public void setmPowerTimer(Timer mPowerTimer) {
        this.mPowerTimer = mPowerTimer;
    }

    public int getDimmerProgress() {
        return dimmerProgress;
    }

    public void setDimmerProgress(int dimmerProgress) {
        this.dimmerProgress = dimmerProgress;
    }

    public boolean isCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        isCheckBoxChecked = checkBoxChecked;
    }

    public boolean[] getOpenState() {
        return openState;
    }

    public void setOpenState(boolean[] openState) {
        this.openState = openState;
    }

    public boolean[] getPushOpenState() {
        return pushOpenState;
    }

    public void setPushOpenState(boolean[] pushOpenState) {
        this.pushOpenState = pushOpenState;
    }

    public boolean[] getIsWaitForSwitch() {
        return isWaitForSwitch;
    }

    public void setIsWaitForSwitch(boolean[] isWaitForSwitch) {
        this.isWaitForSwitch = isWaitForSwitch;
    }

    public int getIsNewDevice() {
        return isNewDevice;
    }

    public void setIsNewDevice(int isNewDevice) {
        this.isNewDevice = isNewDevice;
    }

    /**
     * Equal only when the argument has a non-empty MAC that matches this device's macAddr; a null
     * argument or one whose MAC is empty gives false. For example, two devices with MAC AA:BB
     * equal each other whatever their names or state.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o != null) {
            Device d = (Device) o;
            if (!StringUtil.isEmpty(d.getMacAddr())) {
                res = d.getMacAddr().equals(this.macAddr);
            }
        }
        return res;
    }

    @Override
    public int hashCode() {
        return macAddr == null ? 0 : macAddr.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddr);
        dest.writeString(companyCode);
        dest.writeString(authCode);
        dest.writeString(deviceName);
        dest.writeString(deviceName2);
        dest.writeString(imageName);
        dest.writeString(imageName2);
        dest.writeString(deviceType);
        dest.writeInt(orderNumber);
        dest.writeInt(operationType);
        dest.writeInt(isSynch);
        dest.writeInt(isDeleted);
        dest.writeString(ip);
        dest.writeInt(lockStatus);
        dest.writeByte((byte) (udpOnline ? 1 : 0));
        dest.writeByte((byte) (tcpOnline ? 1 : 0));
        dest.writeString(currentVersion);
        // writeTypedList writes each element through its own writeToParcel and marks a null list
        // so the reader can return null.
        dest.writeTypedList(alarmList);
        dest.writeTypedList(countDownList);
        dest.writeTypedList(antiTheftList);
        dest.writeParcelable(energy, flags);
        dest.writeParcelable(mRestartTimer, flags);
        dest.writeParcelable(mPowerTimer, flags);
        dest.writeInt(dimmerProgress);
        dest.writeByte((byte) (isCheckBoxChecked ? 1 : 0));
        dest.writeBooleanArray(openState);
        dest.writeBooleanArray(pushOpenState);
        dest.writeBooleanArray(isWaitForSwitch);
        dest.writeInt(isNewDevice);
    }

    /**
     * Builds devices from a JSON object whose list array holds one object per device; text that
     * StringUtil.isEmptyJson rejects, or a missing list key, yields an empty list rather than
     * null. Invalid JSON text or a list element that is not an object throws JSONException.
     */
    public static List<Device> fromJson(String jsonData) throws JSONException {
        List<Device> deviceList = new ArrayList<>();
        if (!StringUtil.isEmptyJson(jsonData)) {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optJSONArray gives null when the key is missing or not an array, which the next
            // check turns into an empty result.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Device device = new Device();
                    // optString and optInt fill missing keys with an empty string and 0, so an
                    // element {"macAddress":"AA"} gives a device with MAC AA, empty type, names
                    // and image names, and order number 0.
                    device.setMacAddr(json.optString("macAddress"));
                    // Every parsed device gets the same fixed company code rather than one read
                    // from the JSON.
                    device.setCompanyCode("F1");
                    device.setDeviceType(json.optString("deviceType"));
                    device.setAuthCode(json.optString("authCode"));
                    device.setDeviceName(json.optString("deviceName"));
                    device.setDeviceName2(json.optString("deviceName2"));
                    device.setImageName(json.optString("imageName"));
                    device.setImageName2(json.optString("imageName2"));
                    device.setOrderNumber(json.optInt("orderNumber"));
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

}
