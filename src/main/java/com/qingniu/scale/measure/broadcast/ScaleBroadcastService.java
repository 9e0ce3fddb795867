package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Readings of a broadcast scale, taken from its advertisements.
 */
public class ScaleBroadcastService {

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGPS) {
    }

    public static void stop(Context context) {
    }
}
