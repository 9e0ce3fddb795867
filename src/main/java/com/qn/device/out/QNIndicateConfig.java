package com.qn.device.out;

/**
 * What the scale shows besides the weight.
 */
public class QNIndicateConfig {
    private boolean showIndicator = true;

    public boolean isShowIndicator() { return showIndicator; }
    public void setShowIndicator(boolean showIndicator) { this.showIndicator = showIndicator; }
}
