/*
 * Once register is called, listens through the app-local broadcast manager for tape data and
 * connection-state broadcasts and forwards those for the held device to the listener; unregister
 * removes it.
 */
package sdk.internal.core.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns the tape measure's lengths and connection changes into QNBleRulerListener calls.
 */
public class RulerReceiver extends BroadcastReceiver {
    private QNBleRulerListener listener;
    private QNBleRulerDevice device;

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_TAPE_DATA);
        filter.addAction(ACTION_CONNECTION_STATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are dropped until both a listener and a device are set, and also when they
        // come from any other mac.
        if (listener == null || device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        if (ACTION_CONNECTION_STATE.equals(intent.getAction())) {
            listener.onRulerConnectionChange(device, intent.getIntExtra(EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        } else if (intent.getBooleanExtra(EXTRA_STEADY, false)) {
            // The length travels in EXTRA_WEIGHT and defaults to 0.
            listener.onGetReceiveResult(intent.getDoubleExtra(EXTRA_WEIGHT, 0), device);
        } else {
            listener.onGetReceiveRealTimeData(intent.getDoubleExtra(EXTRA_WEIGHT, 0), device);
        }
    }
}
