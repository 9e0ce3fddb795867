package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

import java.util.UUID;

/**
 * For apps that run the radio themselves: they feed in what the scale sends and write out what
 * the delegate is given. Results reach the data listener as with a connection.
 */
public class QNBleProtocolHandler extends ScaleSession {
    private final QNBleProtocolDelegate delegate;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device,
                                QNBleProtocolDelegate delegate, Context context) {
        super(context, scale, user);
        this.delegate = delegate;
    }

    /**
     * The app has connected and turned on the scale's notifications: the scale is set up.
     */
    public void prepare() {
        onReady();
    }

    /**
     * Bytes the app received from the scale's notify characteristic.
     */
    public void onGetBleData(UUID service, UUID characteristic, byte[] data) {
        if (ScaleFrame.NOTIFY_UUID.equals(characteristic)) {
            onFrame(data);
        }
    }

    @Override
    protected void write(byte[] frame) {
        delegate.writeCharacteristicValue(ScaleFrame.SERVICE_UUID, ScaleFrame.WRITE_UUID, frame);
    }
}
