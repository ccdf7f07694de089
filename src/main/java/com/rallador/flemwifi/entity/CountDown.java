/*
 * Holds one countdown entry's settings as plain ints and a boolean, and passes them between
 * Android components as a Parcelable. Only openState, stopTime, checked and pinIndex go through
 * the parcel, so after a round trip num, repeat and activated hold 0, the int default.
 */
package com.rallador.flemwifi.entity;

import android.os.Parcel;
import android.os.Parcelable;


public class CountDown implements Parcelable {
    private int num;
    private int repeat;
    private int activated;
    private int openState;
    private int stopTime;
    private boolean checked = false;
    private int pinIndex;

    public CountDown() {

    }
    /**
     * Reads the four parcelled fields in the order writeToParcel writes them (int, int, byte,
     * int); changing either order makes each value land in the wrong field.
     */
    protected CountDown(Parcel in) {
        openState = in.readInt();
        stopTime = in.readInt();
        checked = in.readByte() != 0;
        pinIndex = in.readInt();
    }

    public static final Creator<CountDown> CREATOR = new Creator<CountDown>() {
        @Override
        public CountDown createFromParcel(Parcel in) {
            return new CountDown(in);
        }

        @Override
        public CountDown[] newArray(int size) {
            return new CountDown[size];
        }
    };

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(openState);
        dest.writeInt(stopTime);
        // Writes the boolean as one byte, 1 or 0, which the parcel constructor turns back into a
        // boolean with a non-zero test.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(pinIndex);
    }
}
