/*
 * Keeps one shared instance, created lazily by getInstance, that holds at most one ScaleSession at
 * a time. startConnect hands the old and new sessions to ScaleSession.replace and keeps what it
 * returns, and stopConnect does the same with null. Every command returns false without sending
 * anything while no session is held.
 */
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.measure.ble.ScaleSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Connection to a user-management (VA) scale. Each command is true only when a ready scale was
 * sent it.
 */
public class ScaleVAManagerService {
    private static ScaleVAManagerService instance;
    private ScaleSession session;

    /**
     * Synchronized so that two first calls cannot create two instances. Later calls return the
     * existing instance.
     */
    public static synchronized ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService();
        }
        return instance;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        session = ScaleSession.replace(session, new ScaleSession(context, scale, user));
    }

    public void stopConnect() {
        session = ScaleSession.replace(session, null);
    }

    public boolean switchUser(BleUser user) {
        return session != null && session.sendUser(user);
    }

    public boolean deleteUser(List<Integer> indexes) {
        return session != null && session.deleteUsers(indexes);
    }

    /**
     * The weight is sent as a whole count of hundredths, rounded to the nearest: 65.5 goes out as
     * 6550, and 65.456 as 6546.
     */
    public boolean identifyWeight(double weight) {
        return session != null && session.send(ScaleFrame.IDENTIFY_WEIGHT, (int) Math.round(weight * 100));
    }

    public boolean setFatMeasurementSwitch(boolean open, boolean delay) {
        return session != null && session.send(ScaleFrame.FAT_SWITCH, open, delay);
    }

    public boolean setBabyCarryingModelSwitch(boolean open) {
        return session != null && session.send(ScaleFrame.BABY_SWITCH, open);
    }
}
