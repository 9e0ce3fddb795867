package com.qn.device.out;

import android.text.TextUtils;
import java.nio.charset.StandardCharsets;

/**
 * The Wi-Fi network a dual-mode scale joins and the server it sends measurements to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getServeUrl() { return serveUrl; }
    public void setServeUrl(String serveUrl) { this.serveUrl = serveUrl; }

    /**
     * A name of 1 to 32 bytes, as Wi-Fi allows.
     */
    public boolean checkSSIDVail() {
        return !TextUtils.isEmpty(ssid) && ssid.getBytes(StandardCharsets.UTF_8).length <= 32;
    }

    /**
     * No password for an open network, else WPA's 8 to 63 characters.
     */
    public boolean checkPWDVail() {
        return TextUtils.isEmpty(pwd) || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    /**
     * True when the server address is missing or not http(s): a scale that posts its measurements
     * itself can't work without one.
     */
    public boolean checkServerVail() {
        return serveUrl == null || !serveUrl.matches("https?://.+");
    }
}
