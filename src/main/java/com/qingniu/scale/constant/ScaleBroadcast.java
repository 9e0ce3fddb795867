/*
 * Names every local broadcast the Bluetooth side sends to the SDK's receivers, and the extras
 * those broadcasts carry. Each action string is a prefix joined to a fixed suffix, or a literal.
 * ScaleSession builds each Intent from one of these actions. Its broadcast method adds EXTRA_MAC
 * to every one before handing it to LocalBroadcastManager.
 */
package com.qingniu.scale.constant;

/**
 * The local broadcasts the Bluetooth side sends to the SDK's receivers, and their extras. Every
 * broadcast carries the mac of the device it is about.
 */
public class ScaleBroadcast {
    /**
     * Prefix for the connection-lifecycle actions. An Android intent filter matches an action
     * string exactly, so changing a prefix renames every action built on it.
     */
    private static final String BLE = "com.qingniu.ble.";
    /**
     * Prefix for measurement and command-result actions.
     */
    private static final String SCALE = "com.qingniu.scale.constant.";

    public static final String ACTION_CONNECTION_STATE = BLE + "BROADCAST_CONNECTION_STATE";
    public static final String ACTION_ERROR = BLE + "BROADCAST_ERROR";
    public static final String ACTION_SERVICES_DISCOVERED = BLE + "BROADCAST_SERVICES_DISCOVERED";
    public static final String ACTION_START_INTERACTING = BLE + "BROADCAST_ON_START_INTERACTING";
    /**
     * ScaleSession sends this as soon as the link is ready. It sends ACTION_START_INTERACTING only
     * after its setUp commands have been written.
     */
    public static final String ACTION_DEVICE_READY = BLE + "DEVICE_READY";
    public static final String ACTION_CONNECT_OUTTIME = BLE + "BROADCAST_CONNECT_OUTTIME";

    public static final String ACTION_REAL_TIME_WEIGHT = SCALE + "BROADCAST_GET_REAL_TIME_WEIGHT";
    public static final String ACTION_REAL_TIME_DATA = SCALE + "BROADCAST_GET_REAL_TIME_DATA";
    public static final String ACTION_STORE_DATA = SCALE + "BROADCAST_GET_STORE_DATA";
    public static final String ACTION_BATTERY_DATA = SCALE + "BROADCAST_GET_BATTERY_DATA";
    /**
     * This action and the tape action are full literals and do not use either prefix.
     */
    public static final String ACTION_MEASURE_HEIGHT_FAIL = "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL";
    public static final String ACTION_TAPE_DATA = "com.qingniu.tape.BROADCAST_GET_TAPE_DATA";
    public static final String ACTION_FOOD_SCALE_DATA = SCALE + "BROADCAST_GET_FOOD_SCALE_DATA";

    public static final String ACTION_GET_SN = SCALE + "BROADCAST_GET_SN";
    public static final String ACTION_USER_REGISTER = SCALE + "BROADCAST_GET_USER_REGISTER_DATA";
    public static final String ACTION_VA_USER_REGISTER = SCALE + "BROADCAST_VA_USER_REGISTER_DATA";
    public static final String ACTION_USER_DELETE = SCALE + "BROADCAST_GET_USER_DELETE_DATA";
    public static final String ACTION_VA_USER_DELETE = SCALE + "BROADCAST_VA_USER_DELETE_DATA";
    public static final String ACTION_USER_DEFINED_DELETE = SCALE + "BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    public static final String ACTION_USER_VISIT = SCALE + "BROADCAST_GET_USER_VISIT_DATA";
    public static final String ACTION_VA_USER_VISIT = SCALE + "BROADCAST_VA_USER_VISIT_DATA";
    public static final String ACTION_SYNC_USER_COMPLETE = SCALE + "BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    public static final String ACTION_BOW_LOCATION = SCALE + "BROADCAST_GET_WSP_BOW_LOCATION";
    public static final String ACTION_BOW_SN = SCALE + "BROADCAST_GET_WSP_BOW_SN";
    public static final String ACTION_RESET_RESULT = SCALE + "BROADCAST_GET_WSP_RESET_RESULT";
    public static final String ACTION_IDENTIFY_WEIGHT_RESULT = SCALE + "BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";
    public static final String ACTION_USER_SCALE_CONFIG_RESULT = SCALE + "BROADCAST_SET_USER_SCALE_CONFIG_RESULT";
    public static final String ACTION_MEASURE_FAT_RESULT = SCALE + "BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT";
    public static final String ACTION_SUPPORT_FUNCTION = SCALE + "BROADCAST_GET_DEVICE_SUPPORT_FUNCTION";

    /**
     * Plain strings with no prefix. ScaleSession sends START before the firmware chunks and
     * UPGRADING after them. It sends COMPLETED or FAILED from the scale's OTA_DONE result, which
     * goes in EXTRA_VALUE.
     */
    public static final String ACTION_OTA_START = "action_ota_start";
    public static final String ACTION_OTA_UPGRADING = "action_ota_upgrading";
    public static final String ACTION_OTA_COMPLETED = "action_ota_completed";
    public static final String ACTION_OTA_FAILED = "action_ota_failed";
    public static final String ACTION_OTA_PROGRESS = "action_ota_progress";

    /**
     * ScaleSession.broadcast adds the mac to every intent. This lets a receiver tell a body scale
     * session apart from a kitchen scale session running beside it.
     */
    public static final String EXTRA_MAC = "extra_mac";
    /** Connection state: the BluetoothProfile.STATE_* values. */
    public static final String EXTRA_STATE = "extra_state";
    /** An int: error code, battery level, index, result or progress. */
    public static final String EXTRA_VALUE = "extra_value";
    /** A double: kilograms, grams for a kitchen scale, centimetres for a tape measure. */
    public static final String EXTRA_WEIGHT = "extra_weight";
    /** A BleScaleData, or an ArrayList of them for stored measurements. */
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Serial number, bow serial or longitude. EXTRA_TEXT2 carries the latitude, and only
     * ACTION_BOW_LOCATION uses it.
     */
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TEXT2 = "extra_text2";
    /**
     * An int array of user slot indexes, sent with the deletion actions.
     */
    public static final String EXTRA_INDEXES = "extra_indexes";
    /**
     * True when the frame's final/stable field equals 1, for kitchen weights and tape lengths.
     */
    public static final String EXTRA_STEADY = "extra_steady";
}
