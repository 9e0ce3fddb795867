package com.qingniu.scale.measure.ble;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.blemanage.BleGattClient;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.ArrayList;
import java.util.Date;

import sdk.internal.core.util.LogUtils;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * One connection to a scale, shared by every family's service: it connects, sets the scale up,
 * decodes its frames and sends each as the local broadcast QNBleApi's receivers listen for.
 */
public class ScaleSession implements BleGattClient.Callback {
    private static final String TAG = "ScaleSession";
    private static final long CONNECT_TIMEOUT = 10000;
    protected final Context context;
    protected final BleScale scale;
    protected final BleUser user;
    private BleGattClient client;
    private boolean ready;

    public ScaleSession(Context context, BleScale scale, BleUser user) {
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.user = user;
    }

    /**
     * Disconnects the old session, if any, and connects the new one, if any: what a service's
     * start and stop do. Returns the new one.
     */
    public static ScaleSession replace(ScaleSession old, ScaleSession next) {
        if (old != null) {
            old.disconnect();
        }
        if (next != null) {
            next.connect();
        }
        return next;
    }

    public void connect() {
        LogUtils.i(TAG, "connect--" + scale.getMac());
        client = new BleGattClient(context, scale.getMac(), this);
        client.connect(CONNECT_TIMEOUT);
    }

    public void disconnect() {
        ready = false;
        broadcastState(BluetoothProfile.STATE_DISCONNECTING);
        client.disconnect();
    }

    /**
     * True when the scale is ready and the command went out to it.
     */
    public boolean send(int opcode, Object... fields) {
        if (!ready) {
            LogUtils.e(TAG, "send--scale not ready, opcode " + opcode);
            return false;
        }
        write(ScaleFrame.build(opcode, fields));
        return true;
    }

    protected void write(byte[] frame) {
        client.write(frame);
    }

    /**
     * What every scale is told once it is ready: its units, then who is measuring.
     */
    protected void setUp() {
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        send(ScaleFrame.SET_UNIT, config.getScaleUnit(), config.getHeightUnit());
        if (user != null) {
            int algorithm = user.getAlgorithm() != 0 ? user.getAlgorithm() : scale.getAlgorithm();
            send(ScaleFrame.SET_USER, user.getUserIndex(), user.getUserKey(), (int) user.getHeight(),
                    user.calcAge(), user.getGender(), algorithm);
        }
    }

    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtra(EXTRA_MAC, scale.getMac()));
    }

    private void broadcastState(int state) {
        broadcast(new Intent(ACTION_CONNECTION_STATE).putExtra(EXTRA_STATE, state));
    }

    @Override
    public void onConnecting() {
        broadcastState(BluetoothProfile.STATE_CONNECTING);
    }

    @Override
    public void onConnected() {
        broadcastState(BluetoothProfile.STATE_CONNECTED);
    }

    @Override
    public void onServicesDiscovered() {
        broadcast(new Intent(ACTION_SERVICES_DISCOVERED));
    }

    @Override
    public void onReady() {
        ready = true;
        broadcast(new Intent(ACTION_DEVICE_READY));
        setUp();
        broadcast(new Intent(ACTION_START_INTERACTING));
    }

    @Override
    public void onDisconnected() {
        ready = false;
        broadcastState(BluetoothProfile.STATE_DISCONNECTED);
    }

    @Override
    public void onError(int code) {
        broadcast(new Intent(ACTION_ERROR).putExtra(EXTRA_VALUE, code));
    }

    @Override
    public void onTimeout() {
        broadcast(new Intent(ACTION_CONNECT_OUTTIME));
    }

    @Override
    public void onFrame(byte[] frame) {
        ScaleFrame.Reader reader = ScaleFrame.read(frame);
        if (reader == null) {
            LogUtils.e(TAG, "onFrame--bad frame dropped");
            return;
        }
        switch (reader.opcode()) {
            case ScaleFrame.WEIGHT_SETTLING:
                broadcast(new Intent(ACTION_REAL_TIME_WEIGHT).putExtra(EXTRA_WEIGHT, reader.nextInt() / 100.0));
                break;
            case ScaleFrame.MEASURE:
                BleScaleData data = measurement(reader, new Date());
                data.setHeight(reader.nextInt() / 10.0);
                compute(data);
                broadcast(new Intent(ACTION_REAL_TIME_DATA).putExtra(EXTRA_DATA, data));
                break;
            case ScaleFrame.STORED:
                ArrayList<BleScaleData> stored = new ArrayList<>();
                stored.add(measurement(reader, null));
                broadcast(new Intent(ACTION_STORE_DATA).putExtra(EXTRA_DATA, stored));
                break;
            case ScaleFrame.BATTERY:
                broadcast(new Intent(ACTION_BATTERY_DATA).putExtra(EXTRA_VALUE, reader.nextInt()));
                break;
            case ScaleFrame.HEIGHT_FAIL:
                broadcast(new Intent(ACTION_MEASURE_HEIGHT_FAIL));
                break;
            case ScaleFrame.FAT_MODE_DONE:
                broadcast(new Intent(ACTION_MEASURE_FAT_RESULT).putExtra(EXTRA_VALUE, reader.nextInt()));
                break;
            default:
                LogUtils.i(TAG, "onFrame--opcode " + reader.opcode() + " not handled");
        }
    }

    /**
     * Weight, resistances and heart rate; a stored record then carries its time.
     */
    private BleScaleData measurement(ScaleFrame.Reader reader, Date time) {
        BleScaleData data = new BleScaleData();
        data.setWeight(reader.nextInt() / 100.0);
        data.setResistance50(reader.nextInt());
        data.setResistance500(reader.nextInt());
        data.setHeartRate(reader.nextInt());
        data.setMeasureTime(time != null ? time : new Date(reader.nextInt() * 1000L));
        return data;
    }

    private void compute(BleScaleData data) {
        if (user != null) {
            data.initWithSecAthlete(1, user.getHeight(), user.calcAge(), user.getGender(),
                    user.getAthleteType(), BleScaleData.getAdjustProtein());
        }
    }
}
