package com.qingniu.scale.model;

/**
 * Units the connected scale shows: weight (UnitConverter's codes) and height (1 cm, 2 ft-in).
 */
public class BleScaleConfig {
    private int scaleUnit = 0x01;
    private int heightUnit = 1;

    public int getScaleUnit() { return scaleUnit; }
    public void setScaleUnit(int scaleUnit) { this.scaleUnit = scaleUnit; }
    public int getHeightUnit() { return heightUnit; }
    public void setHeightUnit(int heightUnit) { this.heightUnit = heightUnit; }
}
