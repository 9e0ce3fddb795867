/*
 * Holds the single ScanConfig that BleScanService reads each time it starts the radio; setConfig
 * takes effect at the next radio start.
 */
package com.qingniu.qnble.scanner;

/**
 * The scan config the next scan uses.
 */
public class ScanConfigManager {
    private static final ScanConfigManager INSTANCE = new ScanConfigManager();
    private ScanConfig config = ScanConfig.builder().build();

    public static ScanConfigManager getInstance() { return INSTANCE; }
    public ScanConfig getConfig() { return config; }
    public void setConfig(ScanConfig config) { this.config = config; }
}
