/*
 * Forwards kitchen scale broadcasts to one QNBleKitchenDataListener, but only for the device set
 * through setDevice. Until that is set, or when a broadcast's MAC differs, intents are dropped.
 * Three actions map to the weight, connection state and error callbacks.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns the kitchen scale's weights and connection changes into QNBleKitchenDataListener calls.
 */
public class KitchenDataReceiver extends BroadcastReceiver {
    private final QNBleKitchenDataListener listener;
    private QNBleKitchenDevice device;

    public KitchenDataReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Matching by MAC lets several receivers share the same broadcast actions, each reacting
        // only to its own scale.
        if (device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        // Actions other than these three fall through the switch and are ignored.
        switch (intent.getAction()) {
            case ACTION_FOOD_SCALE_DATA:
                // Missing extras fall back to weight 0 and not steady, so a malformed intent still
                // reaches the listener as an unsteady zero.
                listener.onGetBleKitchenWeight(device, intent.getDoubleExtra(EXTRA_WEIGHT, 0),
                        intent.getBooleanExtra(EXTRA_STEADY, false));
                break;
            case ACTION_CONNECTION_STATE:
                listener.onBleKitchenConnectionChange(device, intent.getIntExtra(EXTRA_STATE, 0));
                break;
            case ACTION_ERROR:
                listener.onBleKitchenError(device, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
        }
    }
}
