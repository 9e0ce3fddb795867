/*
 * Adds the user-management scale's own settings to the shared QNUserConfig fields, again as plain
 * getters and setters with no checks.
 */
package com.qn.device.out;

import com.qn.device.constant.QNBuzzerMode;

import java.util.List;

/**
 * How connectUserScaleDevice sets up a user-management scale: besides what QNUserConfig holds, the
 * users it should keep, its buzzer, the area and measuring settings.
 */
public class QNUserScaleConfig extends QNUserConfig {
    /**
     * Null until set; unlike deleteUsers in the parent, it has no empty default.
     */
    private List<QNUser> userlist;
    /**
     * Defaults to QNBuzzerMode.DEFAULT, so a config that never sets it still carries a mode; the
     * int and boolean fields below start at 0 and false.
     */
    private QNBuzzerMode buzzerMode = QNBuzzerMode.DEFAULT;
    private int qnAreaType;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private boolean babyCarryingModel;

    public List<QNUser> getUserlist() { return userlist; }
    public void setUserlist(List<QNUser> userlist) { this.userlist = userlist; }
    public QNBuzzerMode getBuzzerMode() { return buzzerMode; }
    public void setBuzzerMode(QNBuzzerMode buzzerMode) { this.buzzerMode = buzzerMode; }
    public int getQnAreaType() { return qnAreaType; }
    public void setQnAreaType(int qnAreaType) { this.qnAreaType = qnAreaType; }
    public boolean isCloseMeasureFat() { return closeMeasureFat; }
    public void setCloseMeasureFat(boolean closeMeasureFat) { this.closeMeasureFat = closeMeasureFat; }
    public boolean isLongTimeValid() { return longTimeValid; }
    public void setLongTimeValid(boolean longTimeValid) { this.longTimeValid = longTimeValid; }
    public boolean isBabyCarryingModel() { return babyCarryingModel; }
    public void setBabyCarryingModel(boolean babyCarryingModel) { this.babyCarryingModel = babyCarryingModel; }
}
