/*
 * Pairs each result status with a fixed numeric code and a short English message, read back
 * through getCode and getMsg. Each constant carries its code explicitly, so declaration order does
 * not affect the numbers.
 */
package com.qn.device.constant;

/**
 * Every status a QNResultCallback can receive, as (code, message).
 */
public enum CheckStatus {
    /**
     * OK is code 0; the error codes have four digits grouped by hundreds: 10xx setup and
     * arguments, 11xx Bluetooth and permissions, 12xx listeners and device, 13xx user fields, 14xx
     * resistance and data checks.
     */
    OK(0, "success"),
    ERROR_NOT_INIT_SDK(1001, "SDK is not initialised"),
    ERROR_INVALIDATE_APP_ID(1002, "appId is not valid"),
    ERROR_PACKAGE_NAME(1003, "package name is not authorised"),
    ERROR_FIRST_DATA_FILE_URI(1004, "config file path is not valid"),
    ERROR_INIT_FILE(1005, "config file is not valid"),
    ERROR_ILLEGAL_ARGUMENT(1006, "illegal argument"),
    ERROR_BLUETOOTH_UNSUPPORTED(1101, "Bluetooth LE is not supported"),
    ERROR_BLUETOOTH_CLOSED(1102, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1103, "location permission is missing"),
    ERROR_MISS_DISCOVERY_LISTENER(1201, "no discovery listener"),
    ERROR_MISS_DATA_LISTENER(1202, "no data listener"),
    ERROR_DEVICE_TYPE(1203, "device type does not support this call"),
    ERROR_REGISTER_DEVICE(1204, "device registration failed"),
    ERROR_WIFI_PARAMS(1205, "Wi-Fi settings are not valid"),
    ERROR_USER_ID_EMPTY(1301, "user id is empty"),
    ERROR_USER_GENDER(1302, "gender must be male or female"),
    ERROR_USER_BIRTHDAY(1303, "birthday is not valid"),
    ERROR_USER_ATHLETE_TYPE(1304, "athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1305, "no algorithm for this shape and goal"),
    /**
     * WSP scales and other user-management scales get separate codes for the same index 1..8 and
     * secret 1..9999 limits.
     */
    ERROR_WSP_USER_INDEX(1306, "WSP user index must be 1..8"),
    ERROR_WSP_USER_SECRET(1307, "WSP user secret must be 1..9999"),
    ERROR_USER_INDEX(1308, "user index must be 1..8"),
    ERROR_USER_SECRET(1309, "user secret must be 1..9999"),
    SHOULD_ENABLE_RES_ENCRYPT(1401, "resistance encryption is not enabled"),
    INVALIDATE_HMAC(1402, "hmac is not valid"),
    DATA_VALIDATION_FAILED(1403, "data validation failed");

    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
