package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen from one device, with our parse of it.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;

    /** The time the phone saw it is taken but nothing needs it. */
    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, Long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() { return device; }
    public ScanRecord getScanRecord() { return scanRecord; }
    public int getRssi() { return rssi; }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
