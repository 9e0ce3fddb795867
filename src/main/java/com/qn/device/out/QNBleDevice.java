/*
 * Describes one scale, built either from a scan advertisement or from a model id and MAC given by
 * the caller. Both paths look the model id up with FileConfig.findModel and keep the resulting
 * ModelsBean. The capability getters read that entry, feature flags through has and type codes
 * directly, and give false, 0 or null when no entry is held. Subclasses reuse fill to set the
 * shared fields before adding their own reading.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.bean.FileData;

import sdk.internal.core.util.FileConfig;
import sdk.internal.core.util.ScanUtils;

/**
 * A scale found by a scan or named by its model id. What it is and what it can do come from
 * its model's entry in the config file.
 */
public class QNBleDevice {
    private String mac;
    private String bluetoothName;
    private String modeId;
    private int rssi;
    /**
     * The config entry for this device's model id; null when the lookup found none, which the
     * getters below treat as no capabilities.
     */
    private FileData.ModelsBean model;

    /**
     * Null unless the advertisement is one of our scales and its model is authorised.
     */
    public QNBleDevice buildFromScan(BluetoothDevice device, int rssi, byte[] advertisementData) {
        // Advertisement bytes that cannot be parsed give a null record, and the method returns
        // null before any field is touched.
        ScanRecord record = ScanRecord.parseFromBytes(advertisementData);
        if (record == null) {
            return null;
        }
        ScanResult result = new ScanResult(device, record, rssi, null);
        // Both checks must pass: the result must look like one of the vendor's scales and
        // ScanUtils must accept it as supported. If either fails, the method returns null and
        // leaves this object unchanged.
        if (!ScaleBleUtils.isQNScale(result) || !ScanUtils.isSupportedScale(result)) {
            return null;
        }
        // Fields are filled only on success and this same object is returned, so callers tell a
        // match from a miss by the return value.
        fill(result);
        return this;
    }

    /**
     * Sets only the model id and MAC; with no advertisement, bluetoothName stays null and rssi
     * stays 0.
     */
    public QNBleDevice buildFromModel(String modeId, String mac) {
        this.modeId = modeId;
        this.mac = mac;
        // When the id has no entry and the lookup yields null, every capability of this device
        // reads as false or 0.
        model = FileConfig.findModel(modeId);
        return this;
    }

    /**
     * Order matters: modeId must come from the scan result before findModel is called with it.
     * buildFromScan and the broadcast and kitchen subclasses' buildData all go through here.
     */
    protected void fill(ScanResult result) {
        mac = result.getMac();
        bluetoothName = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        modeId = ScaleBleUtils.getModelId(result);
        model = FileConfig.findModel(modeId);
    }

    /**
     * Each feature getter goes through here, so a device without a config entry reports no
     * features instead of throwing.
     */
    private boolean has(String feature) {
        return model != null && model.hasFeature(feature);
    }

    public String getMac() { return mac; }
    public String getBluetoothName() { return bluetoothName; }
    public String getModeId() { return modeId; }

    /**
     * The name comes from the config entry, not from the advertisement; getBluetoothName gives the
     * advertised name.
     */
    public String getName() {
        return model == null ? null : model.getModel();
    }

    public int getRssi() { return rssi; }

    /**
     * Returns 0 when no config entry is held, as do the decoder and algorithm getters below.
     */
    public int getDeviceType() {
        return model == null ? 0 : model.getDeviceType();
    }

    public int getDecoderDeviceType() {
        return model == null ? 0 : model.getDecoderType();
    }

    public int getDefaultAlgorithm() {
        return model == null ? 0 : model.getDefaultAlgorithm();
    }

    public boolean getOneToOne() {
        return has("oneToOne");
    }

    public boolean isNoNameBroadcast() {
        return has("noNameBroadcast");
    }

    public boolean isSupportWifi() {
        return has("wifi");
    }

    public boolean isDisabledScale() {
        return has("disabled");
    }

    public boolean isNormalPregnantScale() {
        return has("fatSwitch");
    }

    public boolean isSupportBow() {
        return has("bow");
    }

    public boolean isSupportBuzzer() {
        return has("buzzer");
    }

    /**
     * True through the feature flag or through decoder type 127 alone, so a model on that decoder
     * counts as eight-electrode even if its entry lacks the flag.
     */
    public boolean isSupportEightElectrodes() {
        return has("eightElectrodes") || getDecoderDeviceType() == 127;
    }

    public boolean isSupportEncryptRes() {
        return has("encryptRes");
    }

    public boolean isSupportReadDeviceInfo() {
        return has("readDeviceInfo");
    }

    public boolean isSupportReadSN() {
        return has("readSN");
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return has("identifyWeight");
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return has("visitorResistanceAdjust");
    }

    public boolean isSupportAdjustBodyAge() {
        return has("adjustBodyAge");
    }

    public boolean isSupportBabyCarryingModel() {
        return has("babyCarrying");
    }

    /**
     * Decided by device type code 140 alone, unlike the feature getters above.
     */
    public boolean isUserScale() {
        return getDeviceType() == 140;
    }

    /**
     * Passes the decoder type, 0 when no entry is held, to ScaleSession.isVaDecoder.
     */
    public boolean isVaScale() {
        return ScaleSession.isVaDecoder(getDecoderDeviceType());
    }

    /**
     * The two WSP checks compare the decoder type with 131 and 132, so at most one of them is true
     * for a device.
     */
    public boolean isOldWspScale() {
        return getDecoderDeviceType() == 131;
    }

    public boolean isNewWspScale() {
        return getDecoderDeviceType() == 132;
    }

    @Override
    public String toString() {
        return "QNBleDevice{mac=" + mac + ", name=" + bluetoothName + ", modeId=" + modeId + ", type=" + getDeviceType() + "}";
    }
}
