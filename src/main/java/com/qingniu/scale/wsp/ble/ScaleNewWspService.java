package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Connection to a new WSP Wi-Fi scale (decoder 132). Each command is true only when a ready
 * scale was sent it.
 */
public class ScaleNewWspService {
    private static ScaleSession session;

    public static void start(Context context, BleScale scale, BleUser user) {
        session = ScaleSession.replace(session, new ScaleSession(context, scale, user));
    }

    public static void stop(Context context) {
        session = ScaleSession.replace(session, null);
    }

    public static boolean deleteUser(Context context, List<Integer> indexes) {
        return session != null && session.deleteUsers(indexes);
    }

    public static boolean identifyWeight(Context context, double weight) {
        return session != null && session.send(ScaleFrame.IDENTIFY_WEIGHT, (int) Math.round(weight * 100));
    }
}
