package com.qingniu.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;

/**
 * What the phone offers for Bluetooth LE, asked before scanning or connecting.
 */
public final class BleUtils {
    private static volatile boolean ignoreAdvertise;

    private BleUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter(Context ctx) {
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isSupportBLE(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getBluetoothAdapter(ctx) != null;
    }

    public static boolean isEnable(Context ctx) {
        BluetoothAdapter adapter = getBluetoothAdapter(ctx);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasBlePermission(Context ctx) {
        // Android 12 split the Bluetooth permission into runtime permissions for scan and connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(ctx, Manifest.permission.BLUETOOTH_SCAN) && granted(ctx, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(ctx, Manifest.permission.BLUETOOTH);
    }

    public static boolean hasLocationPermission(Context ctx) {
        return granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION) || granted(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Before Android 12 a scan finds nothing while location is off. */
    public static boolean isLocationOpen(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Android 12 rules apply only to apps that target them. */
    public static boolean isRunOnAndroid12Mode(Context ctx) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /** On: a scan reports each mac once; off: it reports every advertisement. */
    public static void setIgnoreAdvertise(boolean ignore) {
        ignoreAdvertise = ignore;
    }

    public static boolean isIgnoreAdvertise() { return ignoreAdvertise; }

    private static boolean granted(Context ctx, String permission) {
        return ctx.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
