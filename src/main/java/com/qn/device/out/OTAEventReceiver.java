/*
 * Forwards firmware upgrade broadcasts for the device set through setDevice to a QNBleOTAListener,
 * and drops intents for other MACs or arriving before a device is set. The upgrading flag is set
 * on start and cleared on completion or failure, and it decides whether a general error counts as
 * an upgrade failure.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns a firmware upgrade's progress into QNBleOTAListener calls; a connection error while
 * upgrading fails it.
 */
public class OTAEventReceiver extends BroadcastReceiver {
    private final QNBleOTAListener listener;
    private QNBleDevice device;
    /**
     * True between an OTA start and its completion or failure.
     */
    private boolean upgrading;

    public OTAEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        // Read once for every action: progress passes it as the progress value, failures as the
        // error code, and the other actions ignore it; a missing extra gives 0.
        int value = intent.getIntExtra(EXTRA_VALUE, 0);
        switch (intent.getAction()) {
            case ACTION_OTA_START:
                upgrading = true;
                listener.onOTAStart(device);
                break;
            case ACTION_OTA_UPGRADING:
                listener.onOTAUpgrading(device);
                break;
            case ACTION_OTA_PROGRESS:
                listener.onOTAProgress(device, value);
                break;
            case ACTION_OTA_COMPLETED:
                upgrading = false;
                listener.onOTACompleted(device);
                break;
            case ACTION_ERROR:
                // Outside an upgrade a general error is not reported here; inside one it falls
                // through to the failure case, using the same value as the error code.
                if (!upgrading) {
                    break;
                }
                // An error while upgrading fails the upgrade.
            case ACTION_OTA_FAILED:
                upgrading = false;
                listener.onOTAFailed(device, value);
                break;
        }
    }
}
