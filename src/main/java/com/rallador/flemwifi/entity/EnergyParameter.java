/*
 * Carries the six readings of one live energy sample, each as a float. Android rebuilds it through
 * CREATOR, which reads the values back in the same fixed order that writeToParcel writes them. A
 * new field has to be added at the same place in both methods, or every value after it is read
 * into the wrong field.
 */
package com.rallador.flemwifi.entity;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Parcelable snapshot of one live energy reading of a device.
 */
public class EnergyParameter implements Parcelable {
    private float current;
    private float energy;
    private float frequent;
    private float PF;
    private float power;
    private float voltage;

    /**
     * Leaves all six readings at 0.0f until the setters fill them.
     */
    public EnergyParameter() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    protected EnergyParameter(Parcel in) {
        current = in.readFloat();
        energy = in.readFloat();
        frequent = in.readFloat();
        PF = in.readFloat();
        power = in.readFloat();
        voltage = in.readFloat();
    }

    /**
     * Android looks up a public static final field named CREATOR to rebuild the object, so it must
     * keep this name and these modifiers.
     */
    public static final Creator<EnergyParameter> CREATOR = new Creator<EnergyParameter>() {
        @Override
        public EnergyParameter createFromParcel(Parcel in) {
            return new EnergyParameter(in);
        }

        @Override
        public EnergyParameter[] newArray(int size) {
            return new EnergyParameter[size];
        }
    };

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public float getEnergy() {
        return energy;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public float getFrequent() {
        return frequent;
    }

    public void setFrequent(float frequent) {
        this.frequent = frequent;
    }

    public float getPF() {
        return PF;
    }

    public void setPF(float PF) {
        this.PF = PF;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly.
        dest.writeFloat(current);
        dest.writeFloat(energy);
        dest.writeFloat(frequent);
        dest.writeFloat(PF);
        dest.writeFloat(power);
        dest.writeFloat(voltage);
    }
}
