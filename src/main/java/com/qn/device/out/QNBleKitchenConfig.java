package com.qn.device.out;

/**
 * Settings of a kitchen scale: the unit it shows (0 g, 1 ml, 2 oz, 3 lb:oz) and its key beep.
 */
public class QNBleKitchenConfig {
    private int unit;
    private boolean beep = true;

    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public boolean isBeep() { return beep; }
    public void setBeep(boolean beep) { this.beep = beep; }
}
