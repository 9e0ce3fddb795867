/*
 * Describes a person to be measured. build fills the profile in one call and returns this,
 * toBleUser maps it to the BleUser the scale code takes, and initFromBleUser copies a BleUser
 * back. Gender travels as the strings "male" and "female" here and as 1 and 0 on the BleUser, and
 * only toBleUser rejects anything else. Selfhood, adjustBodyAge and measureFat are set through
 * their own setters, not through build.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * A person measured by the scale, as the app describes them.
 */
public class QNUser {
    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * Shape and goal start at their NONE values, but build overwrites both with whatever it is
     * given, null included.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;
    /** An algorithm the app picks for this user; 0 leaves the choice to shape, goal and device. */
    private int selfhood;
    private boolean adjustBodyAge;
    private boolean measureFat = true;

    /**
     * Stores each argument as given, with no checks; values outside the CheckStatus limits, such
     * as an index outside 1..8, pass through unchanged.
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType,
                        UserShape userShape, UserGoal userGoal, double clothesWeight, int index,
                        int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The scale side's user, or null when the gender is neither "male" nor "female". Index and
     * secret only mean something to user-management scales.
     */
    public BleUser toBleUser(QNUser user, boolean isUserScale) {
        // Reads the fields of the argument, not of this object, hence the user.toBleUser(user,
        // ...) form in QNScaleStoreData. The comparison is case-sensitive, so "Male" is rejected.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setHeight(user.height);
        bleUser.setGender("male".equals(user.gender) ? 1 : 0);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        // Without this flag, index and secret are not set on the BleUser at all.
        if (isUserScale) {
            bleUser.setUserIndex(user.index);
            bleUser.setUserKey(user.secret);
        }
        return bleUser;
    }

    public void initFromBleUser(BleUser bleUser) {
        // The cast drops any fractional part, e.g. 170.9 becomes 170. userId, shape, goal and
        // clothes weight are left as they were.
        height = (int) bleUser.getHeight();
        // Any gender code other than 1 becomes "female", so this direction never produces a gender
        // that toBleUser would reject.
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
    }

    public String getUserId() { return userId; }
    public int getHeight() { return height; }
    public String getGender() { return gender; }
    public Date getBirthDay() { return birthDay; }
    public int getAthleteType() { return athleteType; }
    public UserShape getUserShape() { return userShape; }
    public UserGoal getUserGoal() { return userGoal; }
    public double getClothesWeight() { return clothesWeight; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getSecret() { return secret; }
    public QNIndicateConfig getIndicateConfig() { return indicateConfig; }
    public int getSelfhood() { return selfhood; }
    public void setSelfhood(int selfhood) { this.selfhood = selfhood; }

    /**
     * Only positive values count; 0 and negatives mean no algorithm was picked.
     */
    public boolean isSelfhoodValid() {
        return selfhood > 0;
    }

    public boolean isAdjustBodyAge() { return adjustBodyAge; }
    public void setAdjustBodyAge(boolean adjustBodyAge) { this.adjustBodyAge = adjustBodyAge; }
    public boolean isMeasureFat() { return measureFat; }
    public void setMeasureFat(boolean measureFat) { this.measureFat = measureFat; }

    /**
     * True when no indicate config is set, so the indicator shows by default; only a config with
     * showIndicator false turns it off.
     */
    public boolean isIndicateDis() {
        return indicateConfig == null || indicateConfig.isShowIndicator();
    }

    @Override
    public String toString() {
        return "QNUser{id=" + userId + ", height=" + height + ", gender=" + gender + ", index=" + index + "}";
    }
}
