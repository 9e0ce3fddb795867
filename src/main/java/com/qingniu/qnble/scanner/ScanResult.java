package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen from one device, with our parse of it.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;
    private final Long timestampNanos;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, Long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() { return device; }
    public ScanRecord getScanRecord() { return scanRecord; }
    public int getRssi() { return rssi; }

    /** Null when the result was built from bytes the app passed in. */
    public Long getTimestampNanos() { return timestampNanos; }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
