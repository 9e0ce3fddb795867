/*
 * Passes each log line to the one registered listener, if any; setting a new listener replaces the
 * old one.
 */
package com.qingniu.qnble.utils;

/**
 * Hands the SDK's log lines to the app's listener.
 */
public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    private ExternalLogListener listener;

    public interface ExternalLogListener {
        void onLog(String log);
    }

    public static QNExternalLogManager getInstance() { return INSTANCE; }
    public void setQnExternalLogListener(ExternalLogListener listener) { this.listener = listener; }

    public void log(String line) {
        // Read once so the check and the call see the same listener.
        ExternalLogListener current = listener;
        if (current != null) {
            current.onLog(line);
        }
    }
}
