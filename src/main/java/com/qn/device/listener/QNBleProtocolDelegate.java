package com.qn.device.listener;

import java.util.UUID;

/**
 * The app runs the radio: whatever the SDK must send to the scale goes out through here.
 */
public interface QNBleProtocolDelegate {
    void writeCharacteristicValue(UUID service, UUID characteristic, byte[] data);
}
