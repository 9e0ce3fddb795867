/*
 * Filters scale broadcasts by the held device's mac and maps each answer action to one listener
 * call, passing the device and an int or string read from the intent. The register, delete and
 * visit actions each share one branch with their VA variants, and delete also shares it with a
 * user-defined delete. The held user is updated in place when the scale reports the slot it
 * registered.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * Turns what user-management and Wi-Fi scales answer into QNScaleDataListener events.
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null device drops every broadcast, as does a mac that does not match.
        if (device == null || !device.getMac().equals(intent.getStringExtra(EXTRA_MAC))) {
            return;
        }
        // value and text are read once for all actions; value is 0 when absent, so a result such
        // as onResetResult gets 0 if the scale sent none.
        int value = intent.getIntExtra(EXTRA_VALUE, 0);
        String text = intent.getStringExtra(EXTRA_TEXT);
        switch (intent.getAction()) {
            case ACTION_CONNECTION_STATE:
                // Unlike ScaleDataReceiver, this receiver sends the connection state to
                // onScaleEventChange.
                listener.onScaleEventChange(device, intent.getIntExtra(EXTRA_STATE, 0));
                break;
            case ACTION_GET_SN:
                listener.onGetSN(device, text);
                break;
            case ACTION_USER_REGISTER:
            case ACTION_VA_USER_REGISTER:
                // The scale picked the slot: the user keeps it from now on.
                if (user != null) {
                    user.setIndex(value);
                }
                // The listener is told even when no user is held, in which case it receives null.
                listener.onRegisterUserComplete(device, user);
                break;
            case ACTION_USER_DELETE:
            case ACTION_VA_USER_DELETE:
            case ACTION_USER_DEFINED_DELETE:
                List<Integer> indexes = new ArrayList<>();
                // The index array is boxed into a list in the same order before being handed over.
                for (int index : intent.getIntArrayExtra(EXTRA_INDEXES)) {
                    indexes.add(index);
                }
                listener.onDeleteUsersComplete(device, indexes);
                break;
            case ACTION_USER_VISIT:
            case ACTION_VA_USER_VISIT:
                listener.onVisitUserComplete(device, value);
                break;
            case ACTION_SYNC_USER_COMPLETE:
                listener.onSyncUserInfoComplete(device);
                break;
            case ACTION_BOW_LOCATION:
                listener.onGetBowLocation(device, text, intent.getStringExtra(EXTRA_TEXT2));
                break;
            case ACTION_BOW_SN:
                listener.onGetBowSN(device, text);
                break;
            case ACTION_RESET_RESULT:
                listener.onResetResult(device, value);
                break;
            case ACTION_IDENTIFY_WEIGHT_RESULT:
                listener.onUpdateIdentifyWeight(device, value);
                break;
            case ACTION_USER_SCALE_CONFIG_RESULT:
                listener.onSetUserScaleConfig(device, value);
                break;
            case ACTION_MEASURE_FAT_RESULT:
                listener.onSetFatMeasure(device, value);
                break;
            case ACTION_SUPPORT_FUNCTION:
                listener.onGetDeviceSupportFunction(device, value);
                break;
        }
    }
}
