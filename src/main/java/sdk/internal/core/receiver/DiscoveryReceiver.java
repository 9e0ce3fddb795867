/*
 * Maps the scan service's start, stop, fail and device broadcasts onto a
 * QNBleDeviceDiscoveryListener. For each found device it parses the scan record, builds a
 * ScanResult and drops anything ScaleBleUtils or ScanUtils rejects. It then picks the device class
 * from the scale type and calls the matching discover method. stopScan ends the scan under
 * QNBleApi's scan id.
 */
package sdk.internal.core.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNBleRulerDevice;

import sdk.internal.core.util.ScanUtils;

/**
 * Turns the scan's broadcasts into discovery listener calls. Only our scales whose model the
 * config file authorises are reported, each as its own kind.
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    /** The device type of a Bluetooth tape measure. */
    public static final int TYPE_RULER = 170;
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        // Keeping the application context means the receiver holds no reference to a shorter-lived
        // context the caller passed in.
        this.context = context.getApplicationContext();
    }

    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BleScanService.ACTION_START_SCAN:
                listener.onStartScan();
                break;
            case BleScanService.ACTION_STOP_SCAN:
                listener.onStopScan();
                break;
            case BleScanService.ACTION_SCAN_FAIL:
                listener.onScanFail(intent.getIntExtra(BleScanService.EXTRA_ERROR_CODE, 0));
                break;
            case BleScanService.ACTION_DEVICE_APPEAR:
                onDeviceAppear(intent);
                break;
        }
    }

    private void onDeviceAppear(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(BleScanService.EXTRA_SCAN_RECORD);
        // An unparsable record ends handling for that broadcast, so the listener hears nothing of
        // the device.
        ScanRecord record = ScanRecord.parseFromBytes(bytes);
        if (record == null) {
            return;
        }
        // The device object is rebuilt from the broadcast mac through the phone's adapter.
        BluetoothDevice device = BleUtils.getBluetoothAdapter(context)
                .getRemoteDevice(intent.getStringExtra(BleScanService.EXTRA_MAC));
        int rssi = intent.getIntExtra(BleScanService.EXTRA_RSSI, 0);
        ScanResult result = new ScanResult(device, record, rssi, null);
        // Both checks must pass: the scan must be recognised as a scale and also be a supported
        // one.
        if (!ScaleBleUtils.isQNScale(result) || !ScanUtils.isSupportedScale(result)) {
            return;
        }
        int type = ScaleBleUtils.checkScaleType(result);
        // Types 120, 121 and 124 become broadcast devices, and 101 and 123 become kitchen devices,
        // both built from the ScanResult; the remaining kinds are built from the raw bytes and
        // rssi.
        if (type == 120 || type == 121 || type == 124) {
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, result);
            listener.onBroadcastDeviceDiscover(broadcastDevice);
        } else if (type == 101 || type == 123) {
            QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
            // The flag is true only for type 101, so type 123 gets false.
            kitchenDevice.buildData(result, type == 101);
            listener.onKitchenDeviceDiscover(kitchenDevice);
        } else if (type == TYPE_RULER) {
            listener.onRulerDeviceDiscover((QNBleRulerDevice) new QNBleRulerDevice().buildFromScan(device, rssi, bytes));
        } else {
            // Every type not matched above is reported as a plain QNBleDevice.
            listener.onDeviceDiscover(new QNBleDevice().buildFromScan(device, rssi, bytes));
        }
    }
}
