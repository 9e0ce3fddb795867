package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * A kitchen scale: one that connects (type 101) or one that only advertises its weight (123).
 */
public class QNBleKitchenDevice extends QNBleDevice {
    private boolean bluetooth;
    private boolean steady;
    private double weight;

    public void buildData(ScanResult result, boolean isBluetooth) {
        fill(result);
        bluetooth = isBluetooth;
        steady = result.getScanRecord().isSteady();
        // Kitchen scales advertise tenths of a gram.
        weight = result.getScanRecord().getWeight() / 10.0;
    }

    public boolean isBluetooth() { return bluetooth; }
    public boolean isSteady() { return steady; }
    public double getWeight() { return weight; }
}
