/*
 * Buzzer choice for a VA scale; NO_SET is VaScaleConfig's default.
 */
package com.qingniu.scale.model.vaconfig;

public enum Buzzer {
    NO_SET,
    ENABLE,
    DISABLE
}
