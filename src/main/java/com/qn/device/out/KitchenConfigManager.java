package com.qn.device.out;

import com.qingniu.scale.measure.ble.ScaleFoodietManager;

/**
 * The settings the kitchen scale gets when it connects, and again whenever the app changes them.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();
    private QNBleKitchenConfig config;

    public static KitchenConfigManager getInstance() { return INSTANCE; }
    public QNBleKitchenConfig getConfig() { return config; }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
        ScaleFoodietManager.sendConfig(config);
    }
}
