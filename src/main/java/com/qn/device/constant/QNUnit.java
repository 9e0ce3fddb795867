package com.qn.device.constant;

/**
 * Weight and height units an app passes to the SDK.
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST_LB = 3;
    int WEIGHT_UNIT_ST = 4;

    int HEIGHT_UNIT_CM = 0;
    int HEIGHT_UNIT_FT_IN = 1;
}
