package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import sdk.internal.core.util.LogUtils;

/**
 * A broadcast scale is never connected: its readings come from its advertisements, which the
 * scan keeps delivering. Each new reading is handed to a session as the frame a connected scale
 * would send, so both reach the app the same way.
 */
public class ScaleBroadcastService implements BleScanService.ResultListener {
    private static final String TAG = "ScaleBroadcastService";
    private static ScaleBroadcastService running;
    private final BleScale scale;
    private final ScaleSession session;
    private boolean seen;
    private int lastWeight = -1;
    private boolean lastSteady;

    private ScaleBroadcastService(Context context, BleScale scale, BleUser user) {
        this.scale = scale;
        session = new ScaleSession(context, scale, user);
    }

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGPS) {
        stop(context);
        LogUtils.i(TAG, "start--" + scale.getMac() + " category " + scale.getScaleCategory());
        running = new ScaleBroadcastService(context, scale, user);
        BleScanService.addResultListener(context, running);
    }

    public static void stop(Context context) {
        if (running == null) {
            return;
        }
        BleScanService.removeResultListener(running);
        if (running.seen) {
            running.session.onDisconnected();
        }
        running = null;
    }

    @Override
    public void onResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (!scale.getMac().equals(result.getMac()) || record == null || !record.hasReading()) {
            return;
        }
        if (!seen) {
            seen = true;
            session.onConnected();
        }
        int weight = record.getWeight();
        // A no-name scale (121) flags no final reading: a weight advertised twice in a row is.
        boolean steady = scale.getScaleCategory() == 121 ? weight == lastWeight : record.isSteady();
        if (weight == lastWeight && steady == lastSteady) {
            return;
        }
        lastWeight = weight;
        lastSteady = steady;
        session.onFrame(steady ? ScaleFrame.build(ScaleFrame.MEASURE, weight, record.getResistance(), 0, 0, 0)
                : ScaleFrame.build(ScaleFrame.WEIGHT_SETTLING, weight));
    }
}
