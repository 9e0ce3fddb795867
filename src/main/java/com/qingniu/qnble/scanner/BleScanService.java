/*
 * Shares one LE scan among callers that use discovery scan ids and callers that register result
 * listeners, all through static state. startScan records the id, restarts the radio and forgets
 * which macs were reported, and may arm a timer that stops that id later. Each advertisement goes
 * first to every listener as a parsed ScanResult, then as an ACTION_DEVICE_APPEAR broadcast while
 * some id is active. The radio stops only once no id and no listener is left. A failure clears
 * every id at once and is broadcast as ACTION_SCAN_FAIL.
 */
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qn.device.out.QNConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.internal.core.config.ConfigManager;
import sdk.internal.core.util.LogUtils;

/**
 * Runs the phone's LE scanner for discovery (started and stopped by scan id) and for result
 * listeners (broadcast scales whose readings come in advertisements). The radio runs while
 * either wants it. Discovery is reported with local broadcasts; every call comes on the main
 * thread, as the phone delivers scan results there.
 */
public final class BleScanService {
    private static final String TAG = "BleScanService";

    /**
     * ACTION_START_SCAN goes out before the radio starts, so if the start then fails,
     * ACTION_SCAN_FAIL follows it.
     */
    public static final String ACTION_START_SCAN = "action_start_scan";
    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";
    /** On ACTION_DEVICE_APPEAR: the device's mac (String), rssi (int), raw advertisement (byte[]). */
    public static final String EXTRA_MAC = "extra_mac";
    public static final String EXTRA_RSSI = "extra_rssi";
    public static final String EXTRA_SCAN_RECORD = "extra_scan_record";
    /** On ACTION_SCAN_FAIL: a ScanCallback.SCAN_FAILED_* code or ERROR_UNAVAILABLE. */
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    /** Bluetooth is off, or the app may not scan. */
    public static final int ERROR_UNAVAILABLE = -1;

    public interface ResultListener {
        void onResult(ScanResult result);
    }

    /**
     * Active discovery ids; as a set, an id started twice is ended by one stopScan.
     */
    private static final Set<String> scanIds = new HashSet<>();
    /**
     * Only read while ignoreAdvertise is on, and emptied by every startScan.
     */
    private static final Set<String> reportedMacs = new HashSet<>();
    /**
     * Copy-on-write, so a listener may remove itself inside onResult while deliver is iterating.
     */
    private static final List<ResultListener> listeners = new CopyOnWriteArrayList<>();
    private static Context appContext;
    /**
     * The scanner the running radio belongs to; stopRadio stops the callback on this one, and
     * startRadio restarts when the adapter now hands out a different scanner.
     */
    private static BluetoothLeScanner scanner;
    /**
     * Non-null while a scan is believed to be running; a failed scan clears it so the next
     * startRadio builds a fresh callback.
     */
    private static ScanCallback radio;
    private static Handler timer;
    private static Runnable timeout;

    private BleScanService() {
    }

    /**
     * With notCheckGPS false and location off, the scan still starts; the state is only logged.
     */
    public static void startScan(Context ctx, String scanId, boolean notCheckGPS) {
        appContext = ctx.getApplicationContext();
        if (!notCheckGPS && !BleUtils.isLocationOpen(ctx)) {
            LogUtils.i(TAG, "startScan--location is off, the phone may find nothing");
        }
        scanIds.add(scanId);
        // A new scan reports every mac afresh, so the radio restarts.
        reportedMacs.clear();
        stopRadio();
        // A missing scanner fails every active discovery, including the id just added.
        if (leScanner() == null) {
            failed(ERROR_UNAVAILABLE);
            return;
        }
        send(new Intent(ACTION_START_SCAN));
        if (!startRadio()) {
            return;
        }
        // Any earlier timer is cancelled, even one set for another id. For example, start A with a
        // duration, then start B: only B is stopped by the timer and A runs until stopScan.
        cancelTimeout();
        QNConfig config = ConfigManager.getInstance().getConfig();
        // Used as milliseconds by postDelayed; 0, a negative value or no config means no timer, so
        // the scan runs until stopScan or a failure.
        int duration = config == null ? 0 : config.getDuration();
        if (duration > 0) {
            timer = new Handler(Looper.getMainLooper());
            timeout = () -> stopScan(appContext, scanId);
            timer.postDelayed(timeout, duration);
        }
        LogUtils.i(TAG, "startScan--" + scanId);
    }

    public static void stopScan(Context ctx, String scanId) {
        appContext = ctx.getApplicationContext();
        // An unknown or already stopped id returns with no broadcast.
        if (!scanIds.remove(scanId)) {
            return;
        }
        // While other ids remain, the radio and timer keep running, but ACTION_STOP_SCAN is still
        // sent for this id.
        if (scanIds.isEmpty()) {
            cancelTimeout();
            if (listeners.isEmpty()) {
                stopRadio();
            }
        }
        send(new Intent(ACTION_STOP_SCAN));
        LogUtils.i(TAG, "stopScan--" + scanId);
    }

    /** The listener gets every advertisement of every device, and keeps the radio running. */
    public static void addResultListener(Context ctx, ResultListener listener) {
        appContext = ctx.getApplicationContext();
        // Adding the same listener twice has no effect; startRadio returns at once if the radio
        // already runs on the current scanner.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startRadio();
    }

    public static void removeResultListener(ResultListener listener) {
        listeners.remove(listener);
        // A listener-only radio stops with its last listener; discovery keeps it alive.
        if (listeners.isEmpty() && scanIds.isEmpty()) {
            stopRadio();
        }
    }

    private static boolean startRadio() {
        BluetoothLeScanner s = leScanner();
        if (radio != null && s == scanner) {
            return true;
        }
        stopRadio();
        if (s == null) {
            failed(ERROR_UNAVAILABLE);
            return false;
        }
        // The scan config is read at each radio start, so a new one applies from the next restart.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode())
                .setReportDelay(0) // one result at a time, as onScanResult expects
                .build();
        scanner = s;
        radio = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                deliver(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                radio = null;
                failed(errorCode);
            }
        };
        try {
            // No filters: every advertisement arrives and picking scales out is left to listeners
            // and receivers.
            s.startScan(null, settings, radio);
            return true;
        } catch (RuntimeException e) {
            // SecurityException without the scan permission, IllegalStateException when off.
            LogUtils.e(TAG, "startRadio--" + e);
            radio = null;
            failed(ERROR_UNAVAILABLE);
            return false;
        }
    }

    private static void stopRadio() {
        if (radio == null) {
            return;
        }
        // Stop errors are only logged; radio is cleared anyway so a later start is not blocked.
        try {
            scanner.stopScan(radio);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "stopRadio--" + e);
        }
        radio = null;
    }

    private static void deliver(android.bluetooth.le.ScanResult r) {
        byte[] bytes = r.getScanRecord() == null ? null : r.getScanRecord().getBytes();
        if (!listeners.isEmpty()) {
            // parseFromBytes gives null for a missing or malformed record, so a listener may get a
            // result without a record.
            ScanResult result = new ScanResult(r.getDevice(), ScanRecord.parseFromBytes(bytes), r.getRssi(), r.getTimestampNanos());
            for (ResultListener l : listeners) {
                l.onResult(result);
            }
        }
        String mac = r.getDevice().getAddress();
        // && binds tighter than ||: nothing is broadcast while no id is active, and a mac is
        // recorded and checked only when ignoreAdvertise is on during discovery.
        if (scanIds.isEmpty() || BleUtils.isIgnoreAdvertise() && !reportedMacs.add(mac)) {
            return;
        }
        send(new Intent(ACTION_DEVICE_APPEAR).putExtra(EXTRA_MAC, mac).putExtra(EXTRA_RSSI, r.getRssi())
                .putExtra(EXTRA_SCAN_RECORD, bytes));
    }

    /** A failed scan ends discovery; listeners stay and get results once a scan runs again. */
    private static void failed(int code) {
        LogUtils.e(TAG, "scan failed " + code);
        // With no discovery active a failure is only logged, so a listener-only radio fails
        // silently.
        if (scanIds.isEmpty()) {
            return;
        }
        // Ends every discovery, not only the caller's; a later stopScan for any of them returns
        // without a broadcast.
        scanIds.clear();
        cancelTimeout();
        send(new Intent(ACTION_SCAN_FAIL).putExtra(EXTRA_ERROR_CODE, code));
    }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        // Null when the phone has no adapter or Bluetooth is off.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private static void cancelTimeout() {
        if (timer != null) {
            timer.removeCallbacks(timeout);
        }
        // Nulled so a second call does nothing.
        timer = null;
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
