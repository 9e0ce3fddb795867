package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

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
        int flags = ScaleBleUtils.getReading(result, 0);
        hasReading = (flags & ScaleBleUtils.FLAG_READING) != 0;
        steady = (flags & ScaleBleUtils.FLAG_STEADY) != 0;
        weight = ScaleBleUtils.getReading(result, 1) / 100.0;
        resistance = ScaleBleUtils.getReading(result, 2);
    }

    public boolean hasReading() {
        return hasReading;
    }

    public boolean isSteady() {
        return steady;
    }

    public double getWeight() {
        return weight;
    }

    public int getResistance() {
        return resistance;
    }
}
