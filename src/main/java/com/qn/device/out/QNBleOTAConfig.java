package com.qn.device.out;

/**
 * Firmware for a WSP or VA scale and its version.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() { return OTAData; }
    public void setOTAData(byte[] OTAData) { this.OTAData = OTAData; }
    public int getOTAVer() { return OTAVer; }
    public void setOTAVer(int OTAVer) { this.OTAVer = OTAVer; }
}
