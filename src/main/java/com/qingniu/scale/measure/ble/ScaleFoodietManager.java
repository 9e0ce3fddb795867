package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

/**
 * Connection to a Bluetooth kitchen scale, beside any body scale connection.
 */
public class ScaleFoodietManager {
    private static ScaleFoodietManager instance;
    private final Context context;
    private ScaleSession session;

    private ScaleFoodietManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    public void startConnect(BleScale scale) {
        session = ScaleSession.replace(session, new ScaleSession(context, scale, null));
    }

    public void stopConnect() {
        session = ScaleSession.replace(session, null);
    }
}
