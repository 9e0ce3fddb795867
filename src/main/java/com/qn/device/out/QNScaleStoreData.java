/*
 * Carries one stored or rebuilt measurement as raw numbers, plus the user and device it belongs
 * to. generateScaleData turns it into a QNScaleData: it converts the user with toBleUser, copies
 * weight, both resistances, heart rate and time into a fresh BleScaleData, and lets initWithUser
 * work out the body composition. The user must be set before calling it, or the result is null.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * A measurement kept by the scale, or rebuilt from a server record; generateScaleData works out
 * its body composition for the user.
 */
public class QNScaleStoreData {
    private QNUser user;
    private double weight;
    /**
     * Resistances at 50 and 500, copied unchanged into BleScaleData's resistance fields.
     */
    private int innerResistance50;
    private int innerResistance500;
    private int heartRate;
    private int category;
    private Date measureTime;
    private int userScaleFlag;
    private QNBleDevice bleDevice;

    /**
     * Null when there is no user, or the user's gender is not one the formulas know.
     */
    public QNScaleData generateScaleData() {
        // toBleUser gets false here, so index and secret are not passed on, even for a measurement
        // from a user-management scale.
        BleUser bleUser = user == null ? null : user.toBleUser(user, false);
        if (bleUser == null) {
            return null;
        }
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setResistance50(innerResistance50);
        data.setResistance500(innerResistance500);
        data.setHeartRate(heartRate);
        data.setMeasureTime(measureTime);
        // Called after all raw values are copied in; moving it earlier would hand it a
        // BleScaleData with none of them set.
        data.initWithUser(bleUser);
        // A new QNScaleData on each call, so repeated calls give separate objects that share the
        // same user and device references.
        return new QNScaleData().convertData(data, user, bleDevice);
    }

    public QNUser getUser() { return user; }
    public void setUser(QNUser user) { this.user = user; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public int getInnerResistance50() { return innerResistance50; }
    public void setInnerResistance50(int innerResistance50) { this.innerResistance50 = innerResistance50; }
    public int getInnerResistance500() { return innerResistance500; }
    public void setInnerResistance500(int innerResistance500) { this.innerResistance500 = innerResistance500; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public Date getMeasureTime() { return measureTime; }
    public void setMeasureTime(Date measureTime) { this.measureTime = measureTime; }
    public int getUserScaleFlag() { return userScaleFlag; }
    public void setUserScaleFlag(int userScaleFlag) { this.userScaleFlag = userScaleFlag; }
    public QNBleDevice getBleDevice() { return bleDevice; }
    public void setBleDevice(QNBleDevice bleDevice) { this.bleDevice = bleDevice; }
}
