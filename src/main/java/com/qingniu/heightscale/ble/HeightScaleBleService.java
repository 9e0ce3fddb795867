package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Connection to a height scale: its measurements carry the height it measured, which the
 * shared session already reads, so it runs as a plain Bluetooth scale.
 */
public class HeightScaleBleService {

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleBleService.start(context, scale, user);
    }

    public static void stop(Context context) {
        ScaleBleService.stop(context);
    }
}
