/*
 * Carries one countdown entry as five int fields with plain getters and setters. It does no
 * validation or conversion, so callers decide the ranges.
 */
package com.rallador.rec.netlib.result;

public class DeviceCountDownInfo {
    private int index; //倒计时索引
    private int bActivated; //是否使能
    /**
     * For example, a value of 65 (binary 1000001) sets bits 0 and 6, so the countdown repeats on
     * Sunday and Saturday.
     */
    private int repeat;  //倒计时重复标志位，第0位为周日.......第6位周六
    private int countdownTime; //总秒数
    private int brightLevel; //亮度级别

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getCountdownTime() {
        return countdownTime;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public int getBrightLevel() {
        return brightLevel;
    }

    public void setBrightLevel(int brightLevel) {
        this.brightLevel = brightLevel;
    }
}
