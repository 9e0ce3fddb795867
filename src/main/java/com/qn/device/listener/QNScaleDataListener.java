/*
 * Defines what an app receives from a connected scale. Unsteady weights, the finished QNScaleData,
 * stored measurements, an electric value and state codes must be implemented. The rest have empty
 * default bodies, so an implementer only overrides what it needs and a new default method does not
 * break existing implementations.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.List;

/**
 * Measurements and scale events. The optional events only come from the scale families that send
 * them.
 */
public interface QNScaleDataListener {
    /**
     * Weight that is not yet steady; the finished measurement is a separate callback,
     * onGetScaleData.
     */
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    /**
     * The whole list arrives in one call; each QNScaleStoreData needs its user set before
     * generateScaleData can work out body composition.
     */
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int status);

    default void onScaleEventChange(QNBleDevice device, int status) {}

    default void onMeasureHeightFail(QNBleDevice device) {}

    default void onGetSN(QNBleDevice device, String sn) {}

    default void onRegisterUserComplete(QNBleDevice device, QNUser user) {}

    default void onDeleteUsersComplete(QNBleDevice device, List<Integer> indexes) {}

    default void onVisitUserComplete(QNBleDevice device, int index) {}

    default void onSyncUserInfoComplete(QNBleDevice device) {}

    default void onGetBowLocation(QNBleDevice device, String longitude, String latitude) {}

    default void onGetBowSN(QNBleDevice device, String sn) {}

    default void onResetResult(QNBleDevice device, int result) {}

    default void onUpdateIdentifyWeight(QNBleDevice device, int result) {}

    default void onSetUserScaleConfig(QNBleDevice device, int result) {}

    default void onSetFatMeasure(QNBleDevice device, int result) {}

    default void onGetDeviceSupportFunction(QNBleDevice device, int functions) {}
}
