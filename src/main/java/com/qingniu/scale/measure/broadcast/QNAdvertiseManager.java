/*
 * Builds and starts one non-connectable BLE advertisement at a time and reports the outcome to the
 * status callback. advertise first stops any earlier advertisement, then either starts a new one
 * through the platform advertiser or calls the same onStartFailure the platform would, so the
 * callback hears every failure the same way. The advertiser field holds the current one, and stop
 * clears it.
 */
package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.ScaleFrame;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sdk.internal.core.util.LogUtils;

/**
 * The phone's own advertisement (the enhanced broadcast): it tells broadcast scales nearby the
 * unit to show. Manufacturer data: company ScaleFrame.COMPANY_ID, then 'Q','P', the mac (6 bytes),
 * the model id (4 ASCII) and the unit code (UnitTransform.bleToBroadcast).
 */
public class QNAdvertiseManager {
    private static final String TAG = "QNAdvertiseManager";
    private static QNAdvertiseManager instance;
    private AdvertiseStatusCallback statusCallback;
    /**
     * Set when advertise gets an advertiser and kept after startAdvertising is called, even if the
     * platform later reports a failure. It is cleared by stop and by an exception while building.
     */
    private BluetoothLeAdvertiser advertiser;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (statusCallback != null) {
                statusCallback.onStartSuccess();
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            LogUtils.e(TAG, "onStartFailure--" + errorCode);
            if (statusCallback != null) {
                statusCallback.onStartFailure();
            }
        }
    };

    /** The callback given last is the one told. */
    public static synchronized QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        instance.statusCallback = callback;
        return instance;
    }

    public void advertise(Context ctx, String mac, String modelId, int unit) {
        // Stops the previous advertisement first, so a repeat call replaces it instead of leaving
        // two running.
        stop(ctx);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ctx);
        // A missing or switched-off adapter gives no advertiser and is reported as
        // FEATURE_UNSUPPORTED.
        advertiser = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            advertiseCallback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        try {
            // 13 bytes: 2 for 'Q','P', 6 from the mac, 4 for the model id and 1 for the unit. A
            // mac with more than six parts overflows the buffer, and a part that is not hex fails
            // parseInt; both go to the catch.
            ByteBuffer payload = ByteBuffer.allocate(13).put((byte) 'Q').put((byte) 'P');
            for (String part : mac.split(":")) {
                payload.put((byte) Integer.parseInt(part, 16));
            }
            // copyOf pads a short model id with zero bytes or cuts a long one to 4: "AB" becomes
            // 'A','B',0,0. The unit is cast to one byte, keeping its low 8 bits.
            payload.put(Arrays.copyOf(modelId.getBytes(StandardCharsets.US_ASCII), 4)).put((byte) unit);
            // Shortest interval and highest power, and non-connectable, so nothing can connect to
            // the phone through this advertisement.
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(false)
                    .build();
            AdvertiseData data = new AdvertiseData.Builder()
                    .addManufacturerData(ScaleFrame.COMPANY_ID, payload.array())
                    .build();
            advertiser.startAdvertising(settings, data, advertiseCallback);
        } catch (RuntimeException e) {
            // A malformed mac or no permission.
            LogUtils.e(TAG, "advertise--" + e);
            // Cleared so that a later stop does not try to stop an advertisement that never
            // started.
            advertiser = null;
            advertiseCallback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR);
        }
    }

    public void stop(Context ctx) {
        if (advertiser == null) {
            return;
        }
        try {
            // A runtime failure here is only logged. The field is cleared either way, so the next
            // advertise starts from nothing.
            advertiser.stopAdvertising(advertiseCallback);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "stop--" + e);
        }
        advertiser = null;
    }
}
