/*
 * Maps each listed QNUnit weight unit to the code a scale expects.
 */
package sdk.internal.core.config;

import com.qn.device.constant.QNUnit;

/**
 * The app's units (QNUnit) into the unit codes the scales use.
 */
public class UnitConverter {
    /**
     * Each code is a distinct power of two, from 0x01 up to 0x10.
     */
    public static final int BLE_UNIT_KG = 0x01;
    public static final int BLE_UNIT_LB = 0x02;
    public static final int BLE_UNIT_JIN = 0x04;
    public static final int BLE_UNIT_ST_LB = 0x08;
    public static final int BLE_UNIT_ST = 0x10;

    public static int toBleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return BLE_UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return BLE_UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST_LB:
                return BLE_UNIT_ST_LB;
            case QNUnit.WEIGHT_UNIT_ST:
                return BLE_UNIT_ST;
            // Any value not matched above lands here and returns 0x01.
            default:
                return BLE_UNIT_KG;
        }
    }
}
