/*
 * Callbacks for each stage of a scale connection, from connecting to disconnected or an error
 * code. The last three have empty defaults, so implementers may ignore them.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

public interface QNBleConnectionChangeListener {
    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);

    default void onStartInteracting(QNBleDevice device) {}

    default void onDeviceReady(QNBleDevice device) {}

    default void onConnectTimeout(QNBleDevice device) {}
}
