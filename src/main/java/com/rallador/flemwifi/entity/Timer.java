/*
 * Carries one device timer entry between Android components as a Parcelable. The Parcel
 * constructor must read the eight int fields and the checked flag in the same order that
 * writeToParcel writes them; after any mismatch, every later value lands in the wrong field.
 * CREATOR lets the framework rebuild instances from a Parcel and allocate typed arrays of them.
 * Apart from parcelling, the class only stores values through getters and setters and checks none
 * of them.
 */
package com.rallador.flemwifi.entity;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Parcelable holder for one alarm, anti-theft or router timer entry. Times are kept as the device
 * sends them, so 255 means "not set"; repeat is the weekday bit mask.
 */
public class Timer implements Parcelable {
    private int index;
    private int pinIndex;
    private int repeat;
    private int bActivated;
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    /**
     * This is a UI selection flag rather than device data, but it still travels through the
     * parcel, as one byte that is 1 when true.
     */
    private boolean checked = false;

    public Timer() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    protected Timer(Parcel in) {
        index = in.readInt();
        pinIndex = in.readInt();
        repeat = in.readInt();
        bActivated = in.readInt();
        startHour = in.readInt();
        startMinute = in.readInt();
        stopHour = in.readInt();
        stopMinute = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes last.
        checked = in.readByte() != 0;
    }

    public static final Creator<Timer> CREATOR = new Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel in) {
            return new Timer(in);
        }

        @Override
        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getStopHour() {
        return stopHour;
    }

    public void setStopHour(int stopHour) {
        this.stopHour = stopHour;
    }

    public int getStopMinute() {
        return stopMinute;
    }

    public void setStopMinute(int stopMinute) {
        this.stopMinute = stopMinute;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        // This is 0 because the parcel carries only ints and a byte, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order is the contract with Timer(Parcel), so a new field has to be added at
        // the same place in both.
        dest.writeInt(index);
        dest.writeInt(pinIndex);
        dest.writeInt(repeat);
        dest.writeInt(bActivated);
        dest.writeInt(startHour);
        dest.writeInt(startMinute);
        dest.writeInt(stopHour);
        dest.writeInt(stopMinute);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
