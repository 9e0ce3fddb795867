/*
 * Holds the settings of one scale as plain fields, with a getter and setter for most and only a
 * setter for some flags. Nothing is checked or copied, so every field keeps Java's default (null,
 * 0 or false) until set. ScaleBroadcastService reads it, matching scan results by getMac and
 * choosing its steady rule from getScaleCategory.
 */
package com.qingniu.scale.model;

/**
 * The scale a connection service talks to: its address, model, category and what it supports.
 */
public class BleScale {
    /**
     * ScaleBroadcastService compares this with String.equals against each scan result's mac, so it
     * must be written exactly as the scanner reports it, same case and separators. A null here
     * throws there on the first result.
     */
    private String mac;
    private String modelId;
    private int algorithm;
    /**
     * ScaleBroadcastService checks for 121. With that category, a weight advertised twice in a row
     * counts as final instead of using the scale's own steady flag.
     */
    private int scaleCategory;
    /**
     * These capability flags all default to false, so a scale reports no feature until the code
     * that builds it turns each one on.
     */
    private boolean supportBow;
    private boolean qardioScale;
    /**
     * Coordinates are kept as strings, null until set, and are never parsed here.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean supportWSPReadSN;
    private boolean supportWSPReadDeviceInfo;
    private boolean supportWSPEight;
    private boolean useResistanceEncrypt;
    private boolean supportIdentifyWeight;
    private boolean supportVisitorResistanceAdjust;
    private boolean supportChangeScaleBodyAge;
    private boolean vaSupportBabyMeasure;
    private boolean vaSupportBuzzer;
    /**
     * Both are null until set and are stored by reference, so changing the object after setting it
     * changes what this scale holds.
     */
    private WSPWiFIInfo wspWiFIInfo;
    private WspOTAInfo wspOTAInfo;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getModelId() { return modelId; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public int getAlgorithm() { return algorithm; }
    public void setAlgorithm(int algorithm) { this.algorithm = algorithm; }
    public int getScaleCategory() { return scaleCategory; }
    public void setScaleCategory(int scaleCategory) { this.scaleCategory = scaleCategory; }
    public boolean isSupportBow() { return supportBow; }
    public void setSupportBow(boolean supportBow) { this.supportBow = supportBow; }
    public void setQardioScale(boolean qardioScale) { this.qardioScale = qardioScale; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public boolean isReadSN() { return readSN; }
    public void setReadSN(boolean readSN) { this.readSN = readSN; }
    public boolean isDelayScreenOff() { return delayScreenOff; }
    public void setDelayScreenOff(boolean delayScreenOff) { this.delayScreenOff = delayScreenOff; }
    public boolean isSupportWSPReadSN() { return supportWSPReadSN; }
    public void setSupportWSPReadSN(boolean supportWSPReadSN) { this.supportWSPReadSN = supportWSPReadSN; }
    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) { this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo; }
    public void setSupportWSPEight(boolean supportWSPEight) { this.supportWSPEight = supportWSPEight; }
    public void setUseResistanceEncrypt(boolean useResistanceEncrypt) { this.useResistanceEncrypt = useResistanceEncrypt; }
    public void setSupportIdentifyWeight(boolean supportIdentifyWeight) { this.supportIdentifyWeight = supportIdentifyWeight; }
    public boolean isSupportVisitorResistanceAdjust() { return supportVisitorResistanceAdjust; }
    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) { this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust; }
    public void setSupportChangeScaleBodyAge(boolean supportChangeScaleBodyAge) { this.supportChangeScaleBodyAge = supportChangeScaleBodyAge; }
    public void setVaSupportBabyMeasure(boolean vaSupportBabyMeasure) { this.vaSupportBabyMeasure = vaSupportBabyMeasure; }
    public void setVaSupportBuzzer(boolean vaSupportBuzzer) { this.vaSupportBuzzer = vaSupportBuzzer; }
    public WSPWiFIInfo getWspWiFIInfo() { return wspWiFIInfo; }
    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) { this.wspWiFIInfo = wspWiFIInfo; }
    public WspOTAInfo getWspOTAInfo() { return wspOTAInfo; }
    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) { this.wspOTAInfo = wspOTAInfo; }
}
