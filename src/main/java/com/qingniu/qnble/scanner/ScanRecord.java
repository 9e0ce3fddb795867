package com.qingniu.qnble.scanner;

import com.qingniu.scale.decoder.ScaleFrame;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An advertisement split into the AD structures the SDK reads: the name and the manufacturer
 * data, which for our scales follows ScaleFrame's advertisement contract.
 */
public class ScanRecord {
    private final byte[] bytes;
    private String deviceName;
    private int companyId = -1;
    private byte[] manufacturerData;

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Walks the [len][type][data] structures; null when one runs past the end. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ScanRecord record = new ScanRecord(bytes);
        int i = 0;
        // A zero length ends the data: phones pad the record with zeros.
        while (i < bytes.length && bytes[i] != 0) {
            int len = bytes[i] & 0xFF;
            if (i + 1 + len > bytes.length) {
                return null;
            }
            int type = bytes[i + 1] & 0xFF;
            if (type == 0x09 || type == 0x08 && record.deviceName == null) {
                record.deviceName = new String(bytes, i + 2, len - 1, StandardCharsets.UTF_8);
            } else if (type == 0xFF && len >= 3) {
                record.companyId = (bytes[i + 2] & 0xFF) | (bytes[i + 3] & 0xFF) << 8;
                record.manufacturerData = Arrays.copyOfRange(bytes, i + 4, i + 1 + len);
            }
            i += len + 1;
        }
        return record;
    }

    public String getDeviceName() { return deviceName; }

    public byte[] getBytes() { return bytes; }

    /** True when the advertisement says "a scale of ours". */
    public boolean isScale() {
        byte[] m = manufacturerData;
        return companyId == ScaleFrame.COMPANY_ID && m != null && m.length >= ScaleFrame.ADV_PAYLOAD_LENGTH
                && m[0] == 'Q' && m[1] == 'N';
    }

    /** The model id looked up in FileConfig.models, or null when not one of our scales. */
    public String getModelId() {
        return isScale() ? new String(manufacturerData, 2, 4, StandardCharsets.US_ASCII) : null;
    }

    public boolean hasReading() {
        return isScale() && (manufacturerData[6] & ScaleFrame.ADV_READING) != 0;
    }

    public boolean isSteady() {
        return isScale() && (manufacturerData[6] & ScaleFrame.ADV_STEADY) != 0;
    }

    /** In 1/100 kg, or 1/10 g for kitchen scales; 0 without a reading. */
    public int getWeight() {
        return hasReading() ? (manufacturerData[7] & 0xFF) << 8 | manufacturerData[8] & 0xFF : 0;
    }

    public int getResistance() {
        return hasReading() ? (manufacturerData[9] & 0xFF) << 8 | manufacturerData[10] & 0xFF : 0;
    }
}
