// Simulated scale: stands for the real device, which can't be had here. It speaks ScaleFrame
// through Robolectric's Bluetooth shadows: it advertises to the phone's scans, accepts the SDK's
// GATT connection, records every frame the phone writes and notifies the frames a test gives it.
// Subclasses answer commands in onCommand.
package com.qingniu.sim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.qingniu.scale.decoder.ScaleFrame;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SimulatedScale {
    protected final String mac;
    protected final String name;
    protected final String modelId;
    private final List<byte[]> received = new ArrayList<>();
    private int rssi = -60;
    private ScanResult advertised;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifyChar;

    /** mac in upper case, as BluetoothAdapter.getRemoteDevice requires. */
    public SimulatedScale(String mac, String name, String modelId) {
        this.mac = mac;
        this.name = name;
        this.modelId = modelId;
    }

    public String mac() {
        return mac;
    }

    public String modelId() {
        return modelId;
    }

    /** Bluetooth on and LE supported, which the SDK checks before it scans or connects. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    protected static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Starts advertising (no reading) and accepting connections. */
    public void switchOn() {
        // getRemoteDevice hands out one cached device per mac, the one the SDK will connect to.
        shadowOf(adapter().getRemoteDevice(mac)).setName(name);
        shadowOf(adapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
        advertise();
    }

    public void advertise() {
        advertise(0, 0, 0);
    }

    public void advertiseReading(double kg, int resistance, boolean steady) {
        advertise(ScaleFrame.ADV_READING | (steady ? ScaleFrame.ADV_STEADY : 0), hundredths(kg), resistance);
    }

    /**
     * The shadow scanner hands stored results only to scans started later, so the advertisement
     * is both stored (replacing the previous one) and given to the scans running now.
     */
    public void advertise(int flags, int weight, int resistance) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return; // the phone's Bluetooth is off
        }
        withdraw();
        byte[] bytes = ScaleFrame.advertisement(name, modelId, flags, weight, resistance);
        advertised = new ScanResult(adapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), rssi,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(advertised);
        for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised);
        }
    }

    private void withdraw() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner != null && advertised != null) {
            // The shadow has no way to remove a result: reach its store.
            ((Collection<?>) ReflectionHelpers.getField(shadowOf(scanner), "scanResults")).remove(advertised);
        }
        advertised = null;
    }

    /** The unit the phone's enhanced broadcast asks a one-to-one scale to show, or -1. */
    public int phoneUnit() {
        AdvertiseData data = shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        if (data == null || data.getManufacturerSpecificData().size() == 0) {
            return -1;
        }
        byte[] payload = data.getManufacturerSpecificData().valueAt(0);
        return payload[payload.length - 1];
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(ScaleFrame.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = new BluetoothGattCharacteristic(ScaleFrame.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(ScaleFrame.CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(new BluetoothGattCharacteristic(ScaleFrame.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        gatt = g;
        phone = shadow.getGattCallback();
        shadow.setGattCallback(relay(phone));
        shadow.notifyConnection(mac);
    }

    /** Passes on the callbacks BleGattClient waits for, and hears the phone's writes. */
    private BluetoothGattCallback relay(BluetoothGattCallback p) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                p.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                p.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                p.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                p.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = shadowOf(g).getLatestWrittenBytes();
                p.onCharacteristicWrite(g, c, status);
                received.add(frame);
                onCommand(frame);
            }
        };
    }

    /** A frame the phone wrote; subclasses answer more of them with send(...). */
    protected void onCommand(byte[] frame) {
        if (ScaleFrame.opcode(frame) == ScaleFrame.FAT_SWITCH) {
            send(ScaleFrame.build(ScaleFrame.FAT_MODE_DONE, 0));
        }
    }

    /** Every frame the phone wrote, oldest first. */
    public List<byte[]> received() {
        return received;
    }

    /** The last frame with this opcode the phone wrote, or null. */
    public byte[] received(int opcode) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (ScaleFrame.opcode(received.get(i)) == opcode) {
                return received.get(i);
            }
        }
        return null;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The phone disconnected or closed the link (or the scale dropped it). */
    public boolean wasDisconnected() {
        return gatt != null && !shadowOf(gatt).isConnected();
    }

    /** Notifies the phone; false when not connected or the phone has not subscribed. */
    public boolean send(byte[] frame) {
        BluetoothGattDescriptor ccc = notifyChar == null ? null : notifyChar.getDescriptor(ScaleFrame.CCC_DESCRIPTOR);
        if (!isConnected() || !Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        notifyChar.setValue(frame);
        phone.onCharacteristicChanged(gatt, notifyChar, frame);
        return true;
    }

    public boolean sendSettling(double kg) {
        return send(ScaleFrame.build(ScaleFrame.WEIGHT_SETTLING, hundredths(kg)));
    }

    public boolean sendMeasure(double kg, int res50, int res500, int heartRate) {
        return send(ScaleFrame.build(ScaleFrame.MEASURE, hundredths(kg), res50, res500, heartRate, 0));
    }

    public boolean sendStored(double kg, int res50, int res500, int heartRate, long epochSeconds) {
        return send(ScaleFrame.build(ScaleFrame.STORED, hundredths(kg), res50, res500, heartRate, (int) epochSeconds));
    }

    public boolean sendBattery(int level) {
        return send(ScaleFrame.build(ScaleFrame.BATTERY, level));
    }

    protected static int hundredths(double kg) {
        return (int) Math.round(kg * 100);
    }
}
