package com.qingniu.scale.decoder;

/**
 * Whether the phone could start its own advertisement (QNAdvertiseManager).
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
