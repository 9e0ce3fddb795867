package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How connectWspDevice sets up a WSP scale: the user and whether to register, change or visit, deletions, Wi-Fi, firmware and display settings.
 */
public class QNWspConfig {
    private QNUser curUser;
    private List<Integer> deleteUsers = new ArrayList<>();
    private String otaUrl = "";
    private String encryption = "";
    private QNBleOTAConfig otaConfig;
    private QNWiFiConfig wifiConfig;
    private boolean regist;
    private boolean change;
    private boolean visitor;
    private boolean readSN;
    private boolean delayScreenOff;
    private String dataUrl;
    private String longitude;
    private String latitude;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;

    public QNUser getCurUser() { return curUser; }
    public void setCurUser(QNUser curUser) { this.curUser = curUser; }
    public List<Integer> getDeleteUsers() { return deleteUsers; }
    public void setDeleteUsers(List<Integer> deleteUsers) { this.deleteUsers = deleteUsers; }
    public String getOtaUrl() { return otaUrl; }
    public void setOtaUrl(String otaUrl) { this.otaUrl = otaUrl; }
    public String getEncryption() { return encryption; }
    public void setEncryption(String encryption) { this.encryption = encryption; }
    public QNBleOTAConfig getOtaConfig() { return otaConfig; }
    public void setOtaConfig(QNBleOTAConfig otaConfig) { this.otaConfig = otaConfig; }
    public QNWiFiConfig getWifiConfig() { return wifiConfig; }
    public void setWifiConfig(QNWiFiConfig wifiConfig) { this.wifiConfig = wifiConfig; }
    public boolean isRegist() { return regist; }
    public void setRegist(boolean regist) { this.regist = regist; }
    public boolean isChange() { return change; }
    public void setChange(boolean change) { this.change = change; }
    public boolean isVisitor() { return visitor; }
    public void setVisitor(boolean visitor) { this.visitor = visitor; }
    public boolean isReadSN() { return readSN; }
    public void setReadSN(boolean readSN) { this.readSN = readSN; }
    public boolean isDelayScreenOff() { return delayScreenOff; }
    public void setDelayScreenOff(boolean delayScreenOff) { this.delayScreenOff = delayScreenOff; }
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
