/*
 * Holds the parsed contents of the vendor config file as a plain bean: app-level fields set one by
 * one through setters, and a list of ModelsBean entries, one per authorised scale model. Other
 * code looks a model up and asks its ModelsBean for a name, type codes and named features;
 * QNBleDevice's feature getters are built on hasFeature. Nothing here parses or validates; callers
 * fill and read it.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The vendor's config file once unpacked and parsed: the app it is issued for and the scale
 * models it authorises.
 */
public class FileData {
    private String appId;
    private String packageNameArray;
    private int serverType;
    private long updateTimeStamp;
    private String fmf;
    private boolean supportPhysique;
    private boolean resistanceEncrypt;
    /**
     * Starts empty and has no setter, so it is never null and models are added through the list
     * getModels returns.
     */
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getPackageNameArray() { return packageNameArray; }
    public void setPackageNameArray(String packageNameArray) { this.packageNameArray = packageNameArray; }
    public int getServerType() { return serverType; }
    public void setServerType(int serverType) { this.serverType = serverType; }
    public long getUpdateTimeStamp() { return updateTimeStamp; }
    public void setUpdateTimeStamp(long updateTimeStamp) { this.updateTimeStamp = updateTimeStamp; }
    public String getFmf() { return fmf; }
    public void setFmf(String fmf) { this.fmf = fmf; }
    public boolean isSupportPhysique() { return supportPhysique; }
    public void setSupportPhysique(boolean supportPhysique) { this.supportPhysique = supportPhysique; }
    public boolean isResistanceEncrypt() { return resistanceEncrypt; }
    public void setResistanceEncrypt(boolean resistanceEncrypt) { this.resistanceEncrypt = resistanceEncrypt; }
    /**
     * Returns the field itself, not a copy, so a caller adding to or removing from the list
     * changes this FileData.
     */
    public List<ModelsBean> getModels() { return models; }

    @Override
    public String toString() {
        // Models appear only as a count, and fmf, supportPhysique and resistanceEncrypt are left
        // out.
        return "FileData{appId=" + appId + ", packages=" + packageNameArray + ", serverType=" + serverType
                + ", updateTimeStamp=" + updateTimeStamp + ", models=" + models.size() + "}";
    }

    /**
     * One authorised model: its advertised id (internalModel), its name, how it is handled and
     * what it can do.
     */
    public static class ModelsBean {
        private String model;
        private String internalModel;
        private int deviceType;
        private int decoderType;
        private int defaultAlgorithm;
        /**
         * Null until setFeatures is called. The set is kept as passed, so later changes the caller
         * makes to it show up in hasFeature.
         */
        private Set<String> features;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getInternalModel() {
            return internalModel;
        }

        public void setInternalModel(String internalModel) {
            this.internalModel = internalModel;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDecoderType() {
            return decoderType;
        }

        public void setDecoderType(int decoderType) {
            this.decoderType = decoderType;
        }

        public int getDefaultAlgorithm() {
            return defaultAlgorithm;
        }

        public void setDefaultAlgorithm(int defaultAlgorithm) {
            this.defaultAlgorithm = defaultAlgorithm;
        }

        /**
         * A model with no feature set reports every feature as absent instead of throwing; with
         * features {"wifi"}, hasFeature("wifi") is true and hasFeature("bow") is false.
         */
        public boolean hasFeature(String feature) {
            return features != null && features.contains(feature);
        }

        public void setFeatures(Set<String> features) {
            this.features = features;
        }
    }
}
