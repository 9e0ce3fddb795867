/*
 * Tape measure callbacks: lengths while measuring, the final length, and connection state changes
 * of the ruler.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleRulerDevice;

public interface QNBleRulerListener {
    void onGetReceiveRealTimeData(double length, QNBleRulerDevice device);

    void onGetReceiveResult(double length, QNBleRulerDevice device);

    void onRulerConnectionChange(QNBleRulerDevice device, int state);
}
