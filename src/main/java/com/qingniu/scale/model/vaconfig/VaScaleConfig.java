package com.qingniu.scale.model.vaconfig;

/**
 * Scale-wide settings of a VA scale.
 */
public class VaScaleConfig {
    private Buzzer buzzerSetting = Buzzer.NO_SET;

    public Buzzer getBuzzerSetting() { return buzzerSetting; }
    public void setBuzzerSetting(Buzzer buzzerSetting) { this.buzzerSetting = buzzerSetting; }
}
