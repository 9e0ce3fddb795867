/*
 * Extends QNBleDevice with the reading a broadcast scale puts in its advertisement. buildData
 * first fills the common fields from the scan result, then copies the reading flag, steadiness,
 * weight and resistance from its scan record.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

/**
 * A broadcast scale and the reading it advertises.
 */
public class QNBleBroadcastDevice extends QNBleDevice {
    private boolean hasReading;
    private boolean steady;
    private double weight;
    private int resistance;

    public void buildData(Context context, ScanResult result) {
        fill(result);
        ScanRecord record = result.getScanRecord();
        hasReading = record.hasReading();
        steady = record.isSteady();
        // Divided by 100.0 as a double, so a raw 6543 becomes 65.43.
        weight = record.getWeight() / 100.0;
        resistance = record.getResistance();
    }

    public boolean hasReading() { return hasReading; }
    public boolean isSteady() { return steady; }
    public double getWeight() { return weight; }
    public int getResistance() { return resistance; }
}
