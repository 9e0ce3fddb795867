/*
 * Holds one BleScaleConfig behind a single instance, starting as a default-built config;
 * setScaleConfig replaces it for every later reader.
 */
package com.qingniu.scale.config;

import com.qingniu.scale.model.BleScaleConfig;

/**
 * The units the next connected scale is set to.
 */
public class ScaleConfigManager {
    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();
    private BleScaleConfig scaleConfig = new BleScaleConfig();

    public static ScaleConfigManager getInstance() { return INSTANCE; }
    public BleScaleConfig getScaleConfig() { return scaleConfig; }
    public void setScaleConfig(BleScaleConfig scaleConfig) { this.scaleConfig = scaleConfig; }
}
