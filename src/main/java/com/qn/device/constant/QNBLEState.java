package com.qn.device.constant;

/**
 * getCurSystemBleState returns these as ordinals, so the order is part of the API.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}
