package com.qn.device.out;

/**
 * How connectWspDevice sets up a WSP scale: besides what QNUserConfig holds, the data URL, a bow
 * scale's location and what the scale shows.
 */
public class QNWspConfig extends QNUserConfig {
    private String dataUrl;
    private String longitude;
    private String latitude;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;

    public String getDataUrl() { return dataUrl; }
    public void setDataUrl(String dataUrl) { this.dataUrl = dataUrl; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public boolean isHideWeight() { return hideWeight; }
    public void setHideWeight(boolean hideWeight) { this.hideWeight = hideWeight; }
    public boolean isCloseHeartRate() { return closeHeartRate; }
    public void setCloseHeartRate(boolean closeHeartRate) { this.closeHeartRate = closeHeartRate; }
    public boolean isBleTransfer() { return bleTransfer; }
    public void setBleTransfer(boolean bleTransfer) { this.bleTransfer = bleTransfer; }
}
