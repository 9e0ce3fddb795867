package com.qn.device.out;

/**
 * A Bluetooth tape measure.
 */
public class QNBleRulerDevice extends QNBleDevice {
}
