package com.qingniu.scale.model;

/**
 * User settings a WSP scale keeps: fat measuring off, kept across measurements.
 */
public class WspCustomConfig {
    private boolean closeMeasureFat;
    private boolean effectDurable;

    public boolean isCloseMeasureFat() { return closeMeasureFat; }
    public void setCloseMeasureFat(boolean closeMeasureFat) { this.closeMeasureFat = closeMeasureFat; }
    public boolean isEffectDurable() { return effectDurable; }
    public void setEffectDurable(boolean effectDurable) { this.effectDurable = effectDurable; }
}
