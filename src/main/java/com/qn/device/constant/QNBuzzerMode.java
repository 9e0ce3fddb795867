/*
 * Three buzzer settings carrying no codes, so name and ordinal identify them.
 */
package com.qn.device.constant;

public enum QNBuzzerMode {
    DEFAULT,
    OPEN,
    CLOSE
}
