/*
 * Filters broadcasts by the held device's mac, pushes stored Wi-Fi settings to the scale when it
 * becomes ready, then maps each connection action to one listener call. The device, listener and
 * Wi-Fi settings are all set from outside and can change between broadcasts.
 */
package sdk.internal.core.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns the connected scale's connection broadcasts into QNBleConnectionChangeListener calls.
 * It also keeps the Wi-Fi settings given by connectDeviceSetWiFi.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private QNBleConnectionChangeListener listener;
    private QNBleDevice device;
    private QNWiFiConfig wifiConfig;

    public void setListener(QNBleConnectionChangeListener listener) { this.listener = listener; }
    public void setDevice(QNBleDevice device) { this.device = device; }
    public QNWiFiConfig getWifiConfig() { return wifiConfig; }
    public void setWifiConfig(QNWiFiConfig wifiConfig) { this.wifiConfig = wifiConfig; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens until a device is set, and broadcasts for other macs are ignored.
        if (device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        // A type-100 Wi-Fi scale gets connectDeviceSetWiFi's settings once it is ready; a type-140
        // scale got them when connectDevice started it.
        if (ACTION_DEVICE_READY.equals(intent.getAction()) && wifiConfig != null && device.getDeviceType() == 100
                && device.isSupportWifi()) {
            WSPWiFIInfo info = new WSPWiFIInfo();
            info.setWifiName(wifiConfig.getSsid());
            info.setWifiPassword(wifiConfig.getPwd());
            info.setServerUrl(wifiConfig.getServeUrl());
            // This runs before the listener check, so Wi-Fi settings are sent even when no
            // listener is set, and it runs again on every ready broadcast while wifiConfig stays
            // set.
            ScaleBleService.setWiFi(context, info);
        }
        if (listener == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_CONNECTION_STATE:
                int state = intent.getIntExtra(EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTING) {
                    listener.onConnecting(device);
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    listener.onConnected(device);
                } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    listener.onDisconnecting(device);
                } else {
                    // Any state other than connecting, connected or disconnecting, including a
                    // missing one that reads as STATE_DISCONNECTED, is reported as a
                    // disconnection.
                    listener.onDisconnected(device);
                }
                break;
            case ACTION_ERROR:
                // The error code defaults to 0 when the broadcast carries none.
                listener.onConnectError(device, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case ACTION_SERVICES_DISCOVERED:
                listener.onServiceSearchComplete(device);
                break;
            case ACTION_START_INTERACTING:
                listener.onStartInteracting(device);
                break;
            case ACTION_DEVICE_READY:
                // For a ready Wi-Fi scale, the settings above have already gone out before the
                // listener hears of it.
                listener.onDeviceReady(device);
                break;
            case ACTION_CONNECT_OUTTIME:
                listener.onConnectTimeout(device);
                break;
        }
    }
}
