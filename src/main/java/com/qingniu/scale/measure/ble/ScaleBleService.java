package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;

/**
 * Connection to a plain Bluetooth scale (types 100 and eight electrodes).
 */
public class ScaleBleService {
    private static ScaleSession session;

    public static void start(Context context, BleScale scale, BleUser user) {
        session = ScaleSession.replace(session, new ScaleSession(context, scale, user));
    }

    public static void stop(Context context) {
        session = ScaleSession.replace(session, null);
    }

    /**
     * The network a connected dual-mode scale joins; true only when a ready scale was sent it.
     */
    public static boolean setWiFi(Context context, WSPWiFIInfo wifi) {
        return session != null && session.sendWiFi(wifi);
    }

    /**
     * True only when a ready scale was sent the command; its answer comes back as a broadcast.
     */
    public static boolean setMeasureFatMode(Context context, boolean open) {
        return session != null && session.send(ScaleFrame.FAT_SWITCH, open, false);
    }
}
