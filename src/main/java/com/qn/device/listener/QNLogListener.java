/*
 * Receives the SDK's log output as plain strings.
 */
package com.qn.device.listener;

public interface QNLogListener {
    void onLog(String log);
}
