package com.qingniu.scale.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * One measurement and the body composition worked out from it for one person. With a
 * resistance the fat-free mass comes from bioimpedance; without one it is estimated from the BMI.
 */
public class BleScaleData implements Serializable {
    /** The appId of the last initSdk, for the records a measurement leaves. */
    public static String NOW_APP_ID;

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int[] resistances8;
    private int heartRate;
    /** Height measured by a height scale, in cm; 0 when the user's height is used. */
    private double height;
    private double bmi;
    private double bodyFatRate;
    private double leanBodyWeight;
    private double bodyWaterRate;
    private double bmr;
    private double proteinRate;

    public static double getAdjustProtein() { return 0; }

    /**
     * Works out the body composition for the person measured. The formulas take no account of
     * the athlete types.
     */
    public void initWithSecAthlete(int secAthleteType, double userHeight, int age, int gender,
                                   int athleteType, double adjustProtein) {
        double heightCm = height > 0 ? height : userHeight;
        if (weight <= 0 || heightCm <= 0) {
            return;
        }
        double meters = heightCm / 100;
        // BMI: weight / height², WHO.
        double rawBmi = weight / (meters * meters);
        bmi = round(rawBmi);
        double ffm;
        if (resistance50 > 0) {
            // Fat-free mass from height²/R at 50 kHz: Sun SS et al., Am J Clin Nutr 2003;77:331-340.
            double index = heightCm * heightCm / resistance50;
            ffm = gender == 1
                    ? -10.68 + 0.65 * index + 0.26 * weight + 0.02 * resistance50
                    : -9.53 + 0.69 * index + 0.17 * weight + 0.02 * resistance50;
        } else {
            // Body fat % from BMI, age and sex: Deurenberg P et al., Br J Nutr 1991;65:105-114.
            double fat = 1.2 * rawBmi + 0.23 * age - 10.8 * gender - 5.4;
            ffm = weight * (1 - fat / 100);
        }
        ffm = Math.max(0, Math.min(weight, ffm));
        leanBodyWeight = round(ffm);
        bodyFatRate = round((weight - ffm) / weight * 100);
        // Water is 73% of fat-free mass: Pace N, Rathbun EN, J Biol Chem 1945;158:685-691.
        bodyWaterRate = round(0.73 * ffm / weight * 100);
        // Protein is about 19.5% of fat-free mass: ICRP Reference Man (Snyder et al. 1975).
        proteinRate = round(0.195 * ffm / weight * 100 + adjustProtein);
        // Basal metabolic rate: Mifflin MD, St Jeor ST et al., Am J Clin Nutr 1990;51:241-247.
        bmr = Math.round(10 * weight + 6.25 * heightCm - 5 * age + (gender == 1 ? 5 : -161));
    }

    /**
     * Works out the body composition for a measured user.
     */
    public void initWithUser(BleUser user) {
        initWithSecAthlete(1, user.getHeight(), user.calcAge(), user.getGender(), user.getAthleteType(),
                getAdjustProtein());
    }

    /**
     * A scale that encrypts its resistances XORs them with a key taken from the weight, so the
     * same call also encrypts.
     */
    public double calcDecryptPublicResistance(double weight, int resistance) {
        return resistance ^ ((int) Math.round(weight * 100) & 0x3FF);
    }

    /**
     * The decrypted resistance when it is one a body can have, else 0.
     */
    public int calcCalibrationPublicResistance(double weight, int resistance) {
        int value = (int) calcDecryptPublicResistance(weight, resistance);
        return value >= 100 && value <= 2000 ? value : 0;
    }

    private static double round(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
    public Date getMeasureTime() { return measureTime; }
    public void setMeasureTime(Date measureTime) { this.measureTime = measureTime; }
    public int getResistance50() { return resistance50; }
    public void setResistance50(int resistance50) { this.resistance50 = resistance50; }
    public int getResistance500() { return resistance500; }
    public void setResistance500(int resistance500) { this.resistance500 = resistance500; }
    public int[] getResistances8() { return resistances8; }
    public void setResistances8(int[] resistances8) { this.resistances8 = resistances8; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public double getBmi() { return bmi; }
    public double getBodyFatRate() { return bodyFatRate; }
    public double getLeanBodyWeight() { return leanBodyWeight; }
    public double getBodyWaterRate() { return bodyWaterRate; }
    public double getBmr() { return bmr; }
    public double getProteinRate() { return proteinRate; }
}
