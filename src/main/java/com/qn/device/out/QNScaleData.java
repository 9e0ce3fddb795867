package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * A finished measurement with its body composition, as the app receives it.
 */
public class QNScaleData {
    private BleScaleData data;
    private QNUser user;
    private QNBleDevice device;

    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        this.data = data;
        return this;
    }

    /**
     * A measurement of this user on this device.
     */
    public QNScaleData convertData(BleScaleData data, QNUser user, QNBleDevice device) {
        this.data = data;
        this.user = user;
        this.device = device;
        return this;
    }

    public QNUser getUser() { return user; }
    public QNBleDevice getDevice() { return device; }
    public double getWeight() { return data.getWeight(); }
    public Date getMeasureTime() { return data.getMeasureTime(); }
    public double getHeight() { return data.getHeight(); }
    public int getResistance50() { return data.getResistance50(); }
    public int getResistance500() { return data.getResistance500(); }

    /** Right arm, left arm, right leg, left leg at 50 kHz, then at 500 kHz; null unless eight electrodes measured. */
    public int[] getResistances8() { return data.getResistances8(); }
    public int getHeartRate() { return data.getHeartRate(); }
    public double getBmi() { return data.getBmi(); }
    public double getBodyFatRate() { return data.getBodyFatRate(); }
    public double getLeanBodyWeight() { return data.getLeanBodyWeight(); }
    public double getBodyWaterRate() { return data.getBodyWaterRate(); }
    public double getBmr() { return data.getBmr(); }
    public double getProteinRate() { return data.getProteinRate(); }
}
