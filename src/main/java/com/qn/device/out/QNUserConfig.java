/*
 * Holds the settings shared by the user-scale config subclasses, such as QNWspConfig and
 * QNUserScaleConfig, as plain fields behind getters and setters, with no checks or logic of its
 * own.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What connectWspDevice and connectUserScaleDevice both take: the user and whether to register,
 * change or visit, slots to delete, Wi-Fi, firmware, SN reading and screen-off delay.
 */
public abstract class QNUserConfig {
    private QNUser curUser;
    /**
     * Starts as an empty list rather than null, so callers can add slot numbers straight away,
     * though setDeleteUsers can still replace it with null.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    /**
     * otaUrl and encryption both default to empty strings, not null, while curUser and the two
     * config objects below default to null.
     */
    private String otaUrl = "";
    private String encryption = "";
    private QNBleOTAConfig otaConfig;
    private QNWiFiConfig wifiConfig;
    /**
     * The three mode flags are independent booleans, and nothing here stops more than one of them
     * from being true at once.
     */
    private boolean regist;
    private boolean change;
    private boolean visitor;
    private boolean readSN;
    private boolean delayScreenOff;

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
}
