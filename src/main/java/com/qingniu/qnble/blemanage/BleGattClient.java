package com.qingniu.qnble.blemanage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.decoder.ScaleFrame;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The GATT link every connection service uses: connect, subscribe to ScaleFrame's notify
 * characteristic, then exchange frames. The phone calls back on its own threads; everything is
 * moved to the main thread, so the callback and the state here need no locks.
 */
public class BleGattClient {
    /** connectGatt failed: no adapter, Bluetooth off, bad mac or no permission. */
    public static final int ERROR_CONNECT = -1;
    /** The device lacks ScaleFrame's service or characteristics. */
    public static final int ERROR_NO_SERVICE = -2;
    /** Notifications could not be switched on. */
    public static final int ERROR_NOTIFY = -3;
    /** A frame could not be written; it is dropped. */
    public static final int ERROR_WRITE = -4;
    // Our frames are up to 257 bytes; a notification longer than the MTU would be cut.
    private static final int MTU = 260;

    /** All on the main thread. onError codes are the ERROR_* above or a GATT status. */
    public interface Callback {
        void onConnecting();

        void onConnected();

        void onServicesDiscovered();

        void onReady();

        void onFrame(byte[] frame);

        void onDisconnected();

        void onError(int code);

        void onTimeout();
    }

    private final Context ctx;
    private final String mac;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<byte[]> queue = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private boolean ready;
    private boolean writing;

    private final Runnable timeout = this::timedOut;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> onState(g, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // A peer may exchange the MTU again later: discover only once.
            post(g, () -> {
                if (writeChar == null) {
                    discover(g);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> onServices(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(g, () -> onNotifyEnabled(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            post(g, () -> {
                writing = false;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    callback.onError(ERROR_WRITE);
                }
                writeNext();
            });
        }

        // Before Android 13 the value sits in the characteristic, which the next notification
        // overwrites: copy it now.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            post(g, () -> callback.onFrame(value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            post(g, () -> callback.onFrame(value));
        }
    };

    public BleGattClient(Context ctx, String mac, Callback callback) {
        this.ctx = ctx.getApplicationContext();
        this.mac = mac;
        this.callback = callback;
    }

    public void connect(long timeoutMs) {
        close();
        callback.onConnecting();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ctx);
        try {
            gatt = adapter == null || !adapter.isEnabled() ? null
                    : adapter.getRemoteDevice(mac).connectGatt(ctx, false, gattCallback);
        } catch (RuntimeException e) {
            gatt = null;
        }
        if (gatt == null) {
            callback.onError(ERROR_CONNECT);
            return;
        }
        handler.postDelayed(timeout, timeoutMs);
    }

    /** Queued; false when the link is not ready. */
    public boolean write(byte[] frame) {
        if (!ready) {
            return false;
        }
        queue.add(frame);
        writeNext();
        return true;
    }

    /** Ends the link at once; onDisconnected follows here, nothing later. */
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        close();
        callback.onDisconnected();
    }

    private void close() {
        handler.removeCallbacks(timeout);
        queue.clear();
        ready = false;
        writing = false;
        writeChar = null;
        BluetoothGatt g = gatt;
        // Cleared first, so the callbacks the closing link still raises are dropped.
        gatt = null;
        if (g == null) {
            return;
        }
        try {
            g.disconnect();
            g.close();
        } catch (RuntimeException ignored) {
            // Bluetooth switched off or permission withdrawn: the link is gone anyway.
        }
    }

    private void timedOut() {
        if (gatt == null || ready) {
            return;
        }
        close();
        callback.onTimeout();
    }

    private void fail(int code) {
        close();
        callback.onError(code);
    }

    /** Runs on the main thread, only while g is still our link. */
    private void post(BluetoothGatt g, Runnable r) {
        handler.post(() -> {
            if (g == gatt) {
                r.run();
            }
        });
    }

    private void onState(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            callback.onConnected();
            if (!g.requestMtu(MTU)) {
                discover(g);
            }
            return;
        }
        if (newState != BluetoothProfile.STATE_DISCONNECTED) {
            return;
        }
        boolean wasReady = ready;
        close();
        // A link that never got ready failed to connect (133 and the like).
        if (!wasReady && status != BluetoothGatt.GATT_SUCCESS) {
            callback.onError(status);
            return;
        }
        callback.onDisconnected();
    }

    private void discover(BluetoothGatt g) {
        if (!g.discoverServices()) {
            fail(ERROR_NO_SERVICE);
        }
    }

    private void onServices(BluetoothGatt g, int status) {
        BluetoothGattService service = g.getService(ScaleFrame.SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(ScaleFrame.NOTIFY_UUID);
        writeChar = service == null ? null : service.getCharacteristic(ScaleFrame.WRITE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || notify == null || writeChar == null) {
            fail(ERROR_NO_SERVICE);
            return;
        }
        callback.onServicesDiscovered();
        BluetoothGattDescriptor ccc = notify.getDescriptor(ScaleFrame.CCC_DESCRIPTOR);
        byte[] on = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        boolean ok = ccc != null && g.setCharacteristicNotification(notify, true);
        if (ok && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ok = g.writeDescriptor(ccc, on) == BluetoothStatusCodes.SUCCESS;
        } else if (ok) {
            ok = ccc.setValue(on) && g.writeDescriptor(ccc);
        }
        if (!ok) {
            fail(ERROR_NOTIFY);
        }
    }

    private void onNotifyEnabled(int status) {
        if (ready) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(ERROR_NOTIFY);
            return;
        }
        ready = true;
        handler.removeCallbacks(timeout);
        callback.onReady();
        writeNext();
    }

    private void writeNext() {
        while (!writing && gatt != null && !queue.isEmpty()) {
            byte[] frame = queue.poll();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                writing = gatt.writeCharacteristic(writeChar, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                        == BluetoothStatusCodes.SUCCESS;
            } else {
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                writing = writeChar.setValue(frame) && gatt.writeCharacteristic(writeChar);
            }
            if (!writing) {
                callback.onError(ERROR_WRITE);
            }
        }
    }
}
