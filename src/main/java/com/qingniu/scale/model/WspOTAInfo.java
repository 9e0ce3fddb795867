package com.qingniu.scale.model;

/**
 * Firmware to send to a scale and its version.
 */
public class WspOTAInfo {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() { return OTAData; }
    public void setOTAData(byte[] OTAData) { this.OTAData = OTAData; }
    public int getOTAVer() { return OTAVer; }
    public void setOTAVer(int OTAVer) { this.OTAVer = OTAVer; }
}
