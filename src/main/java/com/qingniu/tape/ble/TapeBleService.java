/*
 * Holds the tape measure's current ScaleSession in one static field. start builds a BleScale from
 * the user's MAC and internal model id and swaps it in through ScaleSession.replace, and stop
 * swaps in null.
 */
package com.qingniu.tape.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.tape.model.TapeUser;

/**
 * Connection to a Bluetooth tape measure.
 */
public class TapeBleService {
    private static ScaleSession session;

    public static void start(Context context, TapeUser user) {
        BleScale scale = new BleScale();
        scale.setMac(user.getMac());
        scale.setModelId(user.getInternalModel());
        session = ScaleSession.replace(session, new ScaleSession(context, scale, null));
    }

    public static void stop(Context context) {
        session = ScaleSession.replace(session, null);
    }
}
