package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;
import com.qn.device.bean.FileData;

import sdk.internal.core.util.FileConfig;

/**
 * Tells our scales apart by their advertisements.
 */
public class ScaleBleUtils {

    public static boolean isQNScale(ScanResult result) {
        return result.getScanRecord() != null && result.getScanRecord().isScale();
    }

    public static String getModelId(ScanResult result) {
        return result.getScanRecord() == null ? null : result.getScanRecord().getModelId();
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
}
