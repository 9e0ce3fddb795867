/*
 * Holds scan and display settings as a plain bean. Everything starts at zero or false, so a fresh
 * QNConfig means kilograms, centimetres, a scan until stopped and both flags off.
 */
package com.qn.device.out;

/**
 * The app's settings for scanning and display units.
 */
public class QNConfig {
    /**
     * Takes QNUnit's WEIGHT_UNIT values, 0 to 4; the setter stores any int as given.
     */
    private int unit;
    /**
     * Takes QNUnit's HEIGHT_UNIT values, 0 or 1; the setter stores any int as given.
     */
    private int heightUnit;
    /** Scan time in milliseconds; 0 scans until stopped. */
    private int duration;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;

    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public int getHeightUnit() { return heightUnit; }
    public void setHeightUnit(int heightUnit) { this.heightUnit = heightUnit; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isNotCheckGPS() { return notCheckGPS; }
    public void setNotCheckGPS(boolean notCheckGPS) { this.notCheckGPS = notCheckGPS; }
    public boolean isEnhanceBleBroadcast() { return enhanceBleBroadcast; }
    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) { this.enhanceBleBroadcast = enhanceBleBroadcast; }
}
