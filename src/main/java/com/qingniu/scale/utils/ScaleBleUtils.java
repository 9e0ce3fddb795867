package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;
import com.qn.device.bean.FileData;

import java.nio.charset.StandardCharsets;

import sdk.internal.core.util.FileConfig;

/**
 * Reads our scales' advertisements: manufacturer data 'Q' 'N', the model id (4 ASCII
 * characters), a flags byte, then weight and resistance as unsigned 16-bit big-endian numbers.
 */
public class ScaleBleUtils {
    public static final int FLAG_READING = 0x01;
    public static final int FLAG_STEADY = 0x02;

    public static boolean isQNScale(ScanResult result) {
        byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerData();
        return data != null && data.length >= 11 && data[0] == 'Q' && data[1] == 'N';
    }

    public static String getModelId(ScanResult result) {
        return isQNScale(result)
                ? new String(result.getScanRecord().getManufacturerData(), 2, 4, StandardCharsets.US_ASCII) : null;
    }

    /**
     * The type of scale to handle the advertisement as: its model's device type, with broadcast
     * scales told apart as 121 (no name) and 124 (one-to-one); -1 for a model not authorised.
     */
    public static int checkScaleType(ScanResult result) {
        FileData.ModelsBean model = FileConfig.findModel(getModelId(result));
        if (model == null) {
            return -1;
        }
        if (model.getDeviceType() == 120 && model.hasFeature("noNameBroadcast")) {
            return 121;
        }
        if (model.getDeviceType() == 120 && model.hasFeature("oneToOne")) {
            return 124;
        }
        return model.getDeviceType();
    }

    /**
     * Field 0 flags, 1 weight, 2 resistance of the reading a broadcast scale advertises.
     */
    public static int getReading(ScanResult result, int field) {
        byte[] data = result.getScanRecord().getManufacturerData();
        if (field == 0) {
            return data[6] & 0xFF;
        }
        int offset = 5 + field * 2;
        return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
    }
}
