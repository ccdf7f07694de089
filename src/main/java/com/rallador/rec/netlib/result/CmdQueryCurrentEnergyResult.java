/*
 * Energy answer: six float readings on top of the common status fields, stored exactly as set,
 * with no unit conversion or rounding.
 */
package com.rallador.rec.netlib.result;

/**
 * Live energy readings of the device.
 */
public class CmdQueryCurrentEnergyResult extends CmdCommonResult {
    /**
     * All readings are float, so a value such as 0.1 is approximate; compare with a tolerance
     * rather than with ==.
     */
    private float current;
    private float energy;
    private float frequent;
    /**
     * The accessors follow the field name as written: getPF and setPF.
     */
    private float PF;
    private float power;
    private float voltage;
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
}
