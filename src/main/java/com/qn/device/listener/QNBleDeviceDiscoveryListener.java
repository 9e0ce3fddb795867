/*
 * Scan callbacks: implementers must handle plain devices and scan start, stop and failure, while
 * broadcast, kitchen and ruler discoveries default to doing nothing.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNBleRulerDevice;

public interface QNBleDeviceDiscoveryListener {
    void onDeviceDiscover(QNBleDevice device);

    void onStartScan();

    void onStopScan();

    void onScanFail(int code);

    default void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {}

    default void onKitchenDeviceDiscover(QNBleKitchenDevice device) {}

    default void onRulerDeviceDiscover(QNBleRulerDevice device) {}
}
