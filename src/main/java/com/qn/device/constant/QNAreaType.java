/*
 * Two regions with fixed codes: 0 for Asia, 1 for elsewhere.
 */
package com.qn.device.constant;

public enum QNAreaType {
    AreaTypeAsia(0),
    AreaTypeOther(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
