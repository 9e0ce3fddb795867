/*
 * Receives a result as a code and message pair, as in CheckStatus.
 */
package com.qn.device.listener;

public interface QNResultCallback {
    void onResult(int code, String msg);
}
