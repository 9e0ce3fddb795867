package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.model.BleScale;
import com.qn.device.out.KitchenConfigManager;
import com.qn.device.out.QNBleKitchenConfig;

/**
 * Connection to a Bluetooth kitchen scale, beside any body scale connection. The scale gets the
 * app's kitchen settings when it is ready, and again whenever they change.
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
        session = ScaleSession.replace(session, new ScaleSession(context, scale, null) {
            @Override
            protected void setUp() {
                super.setUp();
                sendConfig(KitchenConfigManager.getInstance().getConfig());
            }
        });
    }

    public void stopConnect() {
        session = ScaleSession.replace(session, null);
    }

    /**
     * False when there are no settings or no kitchen scale is connected.
     */
    public static boolean sendConfig(QNBleKitchenConfig config) {
        ScaleSession current = instance == null ? null : instance.session;
        return config != null && current != null
                && current.send(ScaleFrame.KITCHEN_CONFIG, config.getUnit(), config.isBeep());
    }
}
