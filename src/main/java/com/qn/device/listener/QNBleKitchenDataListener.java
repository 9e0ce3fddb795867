/*
 * Receives kitchen scale weights with a steady flag, connection state changes and error codes;
 * KitchenDataReceiver calls it.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

public interface QNBleKitchenDataListener {
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight, boolean steady);

    void onBleKitchenConnectionChange(QNBleKitchenDevice device, int state);

    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
