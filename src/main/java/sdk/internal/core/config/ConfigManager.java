package sdk.internal.core.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the one QNConfig that the whole SDK reads.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private QNConfig config;

    public static ConfigManager getInstance() { return INSTANCE; }
    public QNConfig getConfig() { return config; }
    public void setConfig(QNConfig config) { this.config = config; }
}
