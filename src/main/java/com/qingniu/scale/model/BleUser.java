/*
 * Holds one user's profile and scale options as plain fields with a getter and setter each;
 * nothing is validated. BleScaleData.initWithUser reads the height, the age from calcAge, the
 * gender and the athlete type to work out body composition. The connection services take the whole
 * object when they start a session.
 */
package com.qingniu.scale.model;

import com.qingniu.scale.model.vaconfig.VaScaleConfig;
import java.util.Date;
import sdk.internal.core.util.DateUtils;

/**
 * The user as the scale side sees them: gender 1 male, 0 female; height in cm.
 */
public class BleUser {
    /**
     * BleScaleData uses this when the scale measured no height. If the height it ends up with is 0
     * or less, it returns before computing anything, so an unset height leaves the body values
     * untouched.
     */
    private double height;
    /**
     * BleScaleData tests gender == 1 for male in its impedance and BMR formulas, but its BMI-only
     * fat estimate multiplies by gender directly, so only 0 and 1 give sensible results. For
     * example, a male with BMI 24 aged 30 gets 1.2*24 + 0.23*30 - 10.8 - 5.4 = 19.5% fat.
     */
    private int gender;
    /**
     * Age comes only from this date, through calcAge. The Date is stored by reference, so changing
     * that object later changes the age.
     */
    private Date birthday;
    /**
     * Passed to BleScaleData.initWithSecAthlete, whose formulas do not use it, so it changes no
     * computed value there.
     */
    private int athleteType;
    private double clothesWeight;
    private int userIndex;
    private int userKey;
    private int algorithm;
    private boolean visitorMode;
    private boolean needSyncUserInfo;
    private boolean changeScaleBodyAge;
    private boolean closeHeartRate;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean bleTransfer;
    private int fatGrade;
    /**
     * The nested option objects are null until set; nothing here creates a default.
     */
    private VaCustomConfig vaCustomConfig;
    private VaScaleConfig vaScaleConfig;
    private WspCustomConfig wspCustomConfig;

    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public Date getBirthday() { return birthday; }
    public void setBirthday(Date birthday) { this.birthday = birthday; }
    public int getAthleteType() { return athleteType; }
    public void setAthleteType(int athleteType) { this.athleteType = athleteType; }
    public double getClothesWeight() { return clothesWeight; }
    public void setClothesWeight(double clothesWeight) { this.clothesWeight = clothesWeight; }
    public int getUserIndex() { return userIndex; }
    public void setUserIndex(int userIndex) { this.userIndex = userIndex; }
    public int getUserKey() { return userKey; }
    public void setUserKey(int userKey) { this.userKey = userKey; }
    public int getAlgorithm() { return algorithm; }
    public void setAlgorithm(int algorithm) { this.algorithm = algorithm; }
    public boolean isVisitorMode() { return visitorMode; }
    public void setVisitorMode(boolean visitorMode) { this.visitorMode = visitorMode; }
    public boolean isNeedSyncUserInfo() { return needSyncUserInfo; }
    public void setNeedSyncUserInfo(boolean needSyncUserInfo) { this.needSyncUserInfo = needSyncUserInfo; }
    public boolean isChangeScaleBodyAge() { return changeScaleBodyAge; }
    public void setChangeScaleBodyAge(boolean changeScaleBodyAge) { this.changeScaleBodyAge = changeScaleBodyAge; }
    public boolean isCloseHeartRate() { return closeHeartRate; }
    public void setCloseHeartRate(boolean closeHeartRate) { this.closeHeartRate = closeHeartRate; }
    public boolean isCloseMeasureBodyFat() { return closeMeasureBodyFat; }
    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) { this.closeMeasureBodyFat = closeMeasureBodyFat; }
    public boolean isHideIndicator() { return hideIndicator; }
    public void setHideIndicator(boolean hideIndicator) { this.hideIndicator = hideIndicator; }
    public boolean isHideWeight() { return hideWeight; }
    public void setHideWeight(boolean hideWeight) { this.hideWeight = hideWeight; }
    public boolean isBleTransfer() { return bleTransfer; }
    public void setBleTransfer(boolean bleTransfer) { this.bleTransfer = bleTransfer; }
    public int getFatGrade() { return fatGrade; }
    public void setFatGrade(int fatGrade) { this.fatGrade = fatGrade; }
    public VaCustomConfig getVaCustomConfig() { return vaCustomConfig; }
    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) { this.vaCustomConfig = vaCustomConfig; }
    public VaScaleConfig getVaScaleConfig() { return vaScaleConfig; }
    public void setVaScaleConfig(VaScaleConfig vaScaleConfig) { this.vaScaleConfig = vaScaleConfig; }
    public WspCustomConfig getWspCustomConfig() { return wspCustomConfig; }
    public void setWspCustomConfig(WspCustomConfig wspCustomConfig) { this.wspCustomConfig = wspCustomConfig; }

    /**
     * Computed from the birthday by DateUtils.getAge on every call rather than stored.
     */
    public int calcAge() {
        return DateUtils.getAge(birthday);
    }
}
