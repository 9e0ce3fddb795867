/*
 * Filters scale broadcasts by the mac of the device it was given and, per action, hands the values
 * to the listener together with that device. Real-time readings are converted through QNScaleData
 * with the current user, and stored records are each copied into a QNScaleStoreData. setDevice and
 * setUser change which scale's broadcasts pass the filter and which user the results carry.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns the connected scale's measurements into QNScaleDataListener calls for its device and
 * user.
 */
public class ScaleDataReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleDataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no device set, every broadcast is dropped, and a broadcast for any other mac is
        // ignored too.
        if (device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_CONNECTION_STATE:
                // Numeric extras default to 0 when the broadcast leaves them out, so a missing
                // value reaches the listener as 0.
                listener.onScaleStateChange(device, intent.getIntExtra(EXTRA_STATE, 0));
                break;
            case ACTION_REAL_TIME_WEIGHT:
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra(EXTRA_WEIGHT, 0));
                break;
            case ACTION_REAL_TIME_DATA:
                BleScaleData data = (BleScaleData) intent.getSerializableExtra(EXTRA_DATA);
                listener.onGetScaleData(device, new QNScaleData().convertData(data, user, device));
                break;
            case ACTION_STORE_DATA:
                List<QNScaleStoreData> stored = new ArrayList<>();
                // Records keep the order they arrived in, and each is stamped with the user and
                // device held at the time of receipt.
                for (Object item : (List<?>) intent.getSerializableExtra(EXTRA_DATA)) {
                    BleScaleData record = (BleScaleData) item;
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    storeData.setUser(user);
                    storeData.setBleDevice(device);
                    storeData.setWeight(record.getWeight());
                    storeData.setInnerResistance50(record.getResistance50());
                    storeData.setInnerResistance500(record.getResistance500());
                    storeData.setHeartRate(record.getHeartRate());
                    storeData.setMeasureTime(record.getMeasureTime());
                    stored.add(storeData);
                }
                // The listener gets one call with the whole batch.
                listener.onGetStoredScale(device, stored);
                break;
            case ACTION_BATTERY_DATA:
                listener.onGetElectric(device, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case ACTION_MEASURE_HEIGHT_FAIL:
                listener.onMeasureHeightFail(device);
                break;
        }
    }
}
