/*
 * Runs one scale connection from connect to teardown and turns the scale's frames into local
 * broadcasts. replace disconnects the old session before connecting the new one. BleGattClient
 * then reports progress through the Callback methods. onReady sets the ready flag, sends the setUp
 * commands, then announces interaction. send refuses every command until ready. onFrame decodes
 * each frame by opcode, converts units, and broadcasts the result with the scale's mac. The ready
 * flag, the current user and definedDelete are shared between the command side and the frame side.
 * Subclasses may extend setUp or write.
 */
package com.qingniu.scale.measure.ble;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.blemanage.BleGattClient;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sdk.internal.core.util.LogUtils;

import static com.qingniu.scale.constant.ScaleBroadcast.*;

/**
 * One connection to a scale, shared by every family's service: it connects, sets the scale up,
 * decodes its frames and sends each as the local broadcast QNBleApi's receivers listen for.
 */
public class ScaleSession implements BleGattClient.Callback {
    private static final String TAG = "ScaleSession";
    /**
     * The timeout passed to BleGattClient.connect. When it runs out, the client calls onTimeout,
     * which sends ACTION_CONNECT_OUTTIME.
     */
    private static final long CONNECT_TIMEOUT = 10000;
    protected final Context context;
    protected final BleScale scale;
    /** Who is measuring: the connect-time user until a switch is sent. */
    protected BleUser user;
    /**
     * Each chunk takes 201 bytes with its length byte. That leaves room within the 255-byte
     * payload that build enforces for the version and total-length fields.
     */
    private static final int OTA_CHUNK = 200;
    private BleGattClient client;
    /**
     * Set in onReady and cleared in disconnect and onDisconnected. send writes nothing while it is
     * false.
     */
    private boolean ready;
    /** The next deletion answer is for deleteUsers, not for the deletions queued at connect. */
    private boolean definedDelete;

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
        // The old link is torn down before the new one connects, so the two never overlap.
        if (old != null) {
            old.disconnect();
        }
        if (next != null) {
            next.connect();
        }
        // Returns null on stop, so a caller that stores the result drops its session.
        return next;
    }

    public void connect() {
        LogUtils.i(TAG, "connect--" + scale.getMac());
        client = new BleGattClient(context, scale.getMac(), this);
        client.connect(CONNECT_TIMEOUT);
    }

    public void disconnect() {
        // Cleared before the state broadcast, so any send made while disconnecting returns false.
        ready = false;
        broadcastState(BluetoothProfile.STATE_DISCONNECTING);
        client.disconnect();
    }

    /**
     * True when the scale is ready and the command went out to it.
     */
    public boolean send(int opcode, Object... fields) {
        // Before onReady every command returns false. Callers such as setWiFi and sendConfig pass
        // that false on.
        if (!ready) {
            LogUtils.e(TAG, "send--scale not ready, opcode " + opcode);
            return false;
        }
        // build throws when any text or bytes field, or the whole payload, exceeds 255 bytes. The
        // command then reports false.
        try {
            write(ScaleFrame.build(opcode, fields));
        } catch (IllegalArgumentException e) {
            // A field or payload too long for one frame, such as very long Wi-Fi URLs.
            LogUtils.e(TAG, "send--" + e.getMessage());
            return false;
        }
        return true;
    }

    protected void write(byte[] frame) {
        client.write(frame);
    }

    /**
     * Deletes user slots on a user-management scale at the app's request.
     */
    public boolean deleteUsers(List<Integer> indexes) {
        // Holds the send result, so only a deletion that actually went out routes the next
        // USERS_DELETED answer to ACTION_USER_DEFINED_DELETE.
        definedDelete = send(ScaleFrame.DELETE_USERS, indexes.toArray());
        return definedDelete;
    }

    /**
     * Tells the scale who is measuring now; once sent, the measurements that follow are that
     * user's.
     */
    public boolean sendUser(BleUser user) {
        // The cast drops the fraction of the height: 175.8 cm is sent as 175.
        boolean sent = send(ScaleFrame.SET_USER, user.getUserIndex(), user.getUserKey(), (int) user.getHeight(),
                user.calcAge(), user.getGender(), algorithm(user), options(user));
        // The user switches only when the frame went out. Until then compute keeps using the
        // earlier user.
        if (sent) {
            this.user = user;
        }
        return sent;
    }

    public boolean sendWiFi(WSPWiFIInfo wifi) {
        return send(ScaleFrame.SET_WIFI, wifi.getWifiName(), wifi.getWifiPassword(), wifi.getServerUrl(),
                wifi.getFotaUrl(), wifi.getEncryptionKey());
    }

    /**
     * What every scale is told once it is ready: its units and who is measuring; a
     * user-management scale also gets its queued deletions, the user to register or visit, and
     * its Wi-Fi, location and firmware.
     */
    protected void setUp() {
        // Every scale gets its units first, even when there is no user.
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        send(ScaleFrame.SET_UNIT, config.getScaleUnit(), config.getHeightUnit());
        // A kitchen scale session is built with a null user, so it gets only the units here. Its
        // own override then sends the kitchen settings.
        if (user == null) {
            return;
        }
        // A scale without user management gets the user by SET_USER and skips every later step.
        if (!isUserScale()) {
            sendUser(user);
            return;
        }
        // Queued deletions go out before the register or visit frame. definedDelete stays false,
        // so their answer is broadcast as a VA or plain deletion.
        List<VisitUser> deletes = WspUserDeleteConfig.getInstance().takeDeleteUser();
        if (!deletes.isEmpty()) {
            // Each index becomes its own Integer field, written as 4 bytes.
            Object[] indexes = new Object[deletes.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = deletes.get(i).getUserIndex();
            }
            send(ScaleFrame.DELETE_USERS, indexes);
        }
        int algorithm = algorithm(user);
        // Visitor mode wins. Next, index -1 with a positive key registers, for example index -1
        // and key 5. Next, a positive index sets that user. Any other pair, such as index 0, sends
        // no user frame.
        if (user.isVisitorMode()) {
            send(ScaleFrame.VISIT_USER, (int) user.getHeight(), user.calcAge(), user.getGender(), algorithm, options(user));
        } else if (user.getUserIndex() == -1 && user.getUserKey() > 0) {
            // Registration: the scale picks the slot and says which.
            send(ScaleFrame.REGISTER_USER, user.getUserKey(), (int) user.getHeight(), user.calcAge(), user.getGender(),
                    algorithm, options(user));
        } else if (user.getUserIndex() > 0) {
            sendUser(user);
        }
        // The buzzer mode is sent as the enum's ordinal.
        if (user.getVaScaleConfig() != null) {
            send(ScaleFrame.SET_BUZZER, user.getVaScaleConfig().getBuzzerSetting().ordinal());
        }
        if (scale.getWspWiFIInfo() != null) {
            sendWiFi(scale.getWspWiFIInfo());
        }
        // The location goes out only when bow support is on and both coordinates are present.
        if (scale.isSupportBow() && scale.getLongitude() != null && scale.getLatitude() != null) {
            send(ScaleFrame.SET_LOCATION, scale.getLongitude(), scale.getLatitude());
        }
        // The serial number is asked for only when the app wants it and the scale supports the
        // read.
        if (scale.isReadSN() && scale.isSupportWSPReadSN()) {
            send(ScaleFrame.READ_SN);
        }
        // Firmware goes last, after every setting has been sent.
        sendFirmware(scale.getWspOTAInfo());
    }

    /**
     * The firmware goes out in chunks; the scale reports its progress and the result.
     */
    private void sendFirmware(WspOTAInfo ota) {
        // With no firmware data, no OTA broadcast is sent at all.
        if (ota == null || ota.getOTAData() == null) {
            return;
        }
        // For 450 bytes, chunks start at 0, 200 and 400 and carry 200, 200 and 50 bytes. Each
        // chunk repeats the version and the total 450.
        broadcast(new Intent(ACTION_OTA_START));
        byte[] data = ota.getOTAData();
        for (int i = 0; i < data.length; i += OTA_CHUNK) {
            send(ScaleFrame.OTA_DATA, ota.getOTAVer(), data.length,
                    Arrays.copyOfRange(data, i, Math.min(data.length, i + OTA_CHUNK)));
        }
        // UPGRADING follows the last chunk. The outcome arrives later as an OTA_DONE frame.
        broadcast(new Intent(ACTION_OTA_UPGRADING));
    }

    /** The user's own algorithm, else the scale's. */
    private int algorithm(BleUser user) {
        // An algorithm of 0 means the user has none of their own.
        return user.getAlgorithm() != 0 ? user.getAlgorithm() : scale.getAlgorithm();
    }

    private int options(BleUser user) {
        // For example, hide weight plus sync with fat grade 2 gives 0x01 | 0x200 | 2<<11 = 0x1201.
        int options = (user.isHideWeight() ? ScaleFrame.OPTION_HIDE_WEIGHT : 0)
                | (user.isCloseHeartRate() ? ScaleFrame.OPTION_NO_HEART_RATE : 0)
                | (user.isBleTransfer() ? ScaleFrame.OPTION_BLE_TRANSFER : 0)
                | (user.isCloseMeasureBodyFat() ? ScaleFrame.OPTION_NO_FAT : 0)
                | (user.isHideIndicator() ? ScaleFrame.OPTION_HIDE_INDICATOR : 0)
                | (scale.isDelayScreenOff() ? ScaleFrame.OPTION_DELAY_SCREEN_OFF : 0)
                | (user.isChangeScaleBodyAge() ? ScaleFrame.OPTION_ADJUST_BODY_AGE : 0)
                | (user.isNeedSyncUserInfo() ? ScaleFrame.OPTION_SYNC : 0)
                | user.getFatGrade() << ScaleFrame.OPTION_FAT_GRADE_SHIFT;
        // The VA and WSP custom settings only OR bits in, so a bit set by any source stays set.
        if (user.getVaCustomConfig() != null) {
            options |= (user.getVaCustomConfig().isCloseMeasureFat() ? ScaleFrame.OPTION_NO_FAT : 0)
                    | (user.getVaCustomConfig().isEffectDurable() ? ScaleFrame.OPTION_KEEP_SETTINGS : 0)
                    | (user.getVaCustomConfig().isBabyMeasure() ? ScaleFrame.OPTION_BABY_MEASURE : 0);
        }
        if (user.getWspCustomConfig() != null) {
            options |= (user.getWspCustomConfig().isCloseMeasureFat() ? ScaleFrame.OPTION_NO_FAT : 0)
                    | (user.getWspCustomConfig().isEffectDurable() ? ScaleFrame.OPTION_KEEP_SETTINGS : 0);
        }
        return options;
    }

    /** The user-management scales: VA, and WSP (decoders 131 and 132). */
    private boolean isUserScale() {
        // The decision rests on the scale category alone.
        return isVa() || scale.getScaleCategory() == 131 || scale.getScaleCategory() == 132;
    }

    private boolean isVa() {
        return isVaDecoder(scale.getScaleCategory());
    }

    /** Decoders 128, 129, 134 and 143 are the VA user-management scales. */
    public static boolean isVaDecoder(int decoder) {
        return decoder == 128 || decoder == 129 || decoder == 134 || decoder == 143;
    }

    protected void broadcast(Intent intent) {
        // Every broadcast gets the mac here, so the individual callers never add it.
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
        // ready must be true before setUp runs, otherwise every setUp send returns false.
        ready = true;
        broadcast(new Intent(ACTION_DEVICE_READY));
        setUp();
        // Sent once setUp's frames have been written.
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
        // Any frame whose length byte does not match the bytes received is dropped.
        ScaleFrame.Reader reader = ScaleFrame.read(frame);
        if (reader == null) {
            LogUtils.e(TAG, "onFrame--bad frame dropped");
            return;
        }
        switch (reader.opcode()) {
            case ScaleFrame.WEIGHT_SETTLING:
                // Weight is in 1/100 kg: 6250 becomes 62.5.
                broadcast(new Intent(ACTION_REAL_TIME_WEIGHT).putExtra(EXTRA_WEIGHT, reader.nextInt() / 100.0));
                break;
            case ScaleFrame.MEASURE:
                // A live reading gets the phone's current time. The height follows the heart rate
                // in 1/10 cm, so 1755 becomes 175.5, and 0 means no height.
                BleScaleData data = measurement(reader, new Date());
                data.setHeight(reader.nextInt() / 10.0);
                // Only an eight-electrode scale sends the further eight resistances.
                if (reader.hasMore()) {
                    eightElectrodes(data, reader);
                }
                // Clothes weight comes off before the data is broadcast.
                compute(data);
                broadcast(new Intent(ACTION_REAL_TIME_DATA).putExtra(EXTRA_DATA, data));
                break;
            case ScaleFrame.STORED:
                ArrayList<BleScaleData> stored = new ArrayList<>();
                // Each STORED frame holds one record, wrapped in a list for the ArrayList extra.
                // Its time comes from the frame.
                stored.add(measurement(reader, null));
                broadcast(new Intent(ACTION_STORE_DATA).putExtra(EXTRA_DATA, stored));
                break;
            case ScaleFrame.BATTERY:
                broadcastValue(ACTION_BATTERY_DATA, reader);
                break;
            case ScaleFrame.HEIGHT_FAIL:
                broadcast(new Intent(ACTION_MEASURE_HEIGHT_FAIL));
                break;
            case ScaleFrame.FAT_MODE_DONE:
                broadcastValue(ACTION_MEASURE_FAT_RESULT, reader);
                break;
            case ScaleFrame.USER_REGISTERED:
                // VA scales get their own action, and every other scale the plain one.
                broadcastValue(isVa() ? ACTION_VA_USER_REGISTER : ACTION_USER_REGISTER, reader);
                break;
            case ScaleFrame.USERS_DELETED:
                List<Integer> indexes = new ArrayList<>();
                // Every remaining 4-byte field is an index.
                while (reader.hasMore()) {
                    indexes.add(reader.nextInt());
                }
                // An app-requested deletion takes precedence over the VA/plain choice. The flag is
                // then reset, so it routes only one answer.
                String action = definedDelete ? ACTION_USER_DEFINED_DELETE : isVa() ? ACTION_VA_USER_DELETE : ACTION_USER_DELETE;
                definedDelete = false;
                broadcast(new Intent(action).putExtra(EXTRA_INDEXES, indexes.stream().mapToInt(i -> i).toArray()));
                break;
            case ScaleFrame.USER_VISITED:
                broadcastValue(isVa() ? ACTION_VA_USER_VISIT : ACTION_USER_VISIT, reader);
                break;
            case ScaleFrame.USER_SYNCED:
                broadcast(new Intent(ACTION_SYNC_USER_COMPLETE));
                break;
            case ScaleFrame.SN:
                broadcast(new Intent(ACTION_GET_SN).putExtra(EXTRA_TEXT, reader.nextText()));
                break;
            case ScaleFrame.BOW_LOCATION:
                broadcast(new Intent(ACTION_BOW_LOCATION).putExtra(EXTRA_TEXT, reader.nextText())
                        .putExtra(EXTRA_TEXT2, reader.nextText()));
                break;
            case ScaleFrame.BOW_SN:
                broadcast(new Intent(ACTION_BOW_SN).putExtra(EXTRA_TEXT, reader.nextText()));
                break;
            case ScaleFrame.RESET_DONE:
                broadcastValue(ACTION_RESET_RESULT, reader);
                break;
            case ScaleFrame.IDENTIFY_WEIGHT_DONE:
                broadcastValue(ACTION_IDENTIFY_WEIGHT_RESULT, reader);
                break;
            case ScaleFrame.CONFIG_DONE:
                broadcastValue(ACTION_USER_SCALE_CONFIG_RESULT, reader);
                break;
            case ScaleFrame.SUPPORT_FUNCTIONS:
                broadcastValue(ACTION_SUPPORT_FUNCTION, reader);
                break;
            case ScaleFrame.OTA_PROGRESS:
                broadcastValue(ACTION_OTA_PROGRESS, reader);
                break;
            case ScaleFrame.OTA_DONE:
                int result = reader.nextInt();
                // A result of 0 means completed, and anything else failed. The code is sent with
                // either action.
                broadcast(new Intent(result == 0 ? ACTION_OTA_COMPLETED : ACTION_OTA_FAILED).putExtra(EXTRA_VALUE, result));
                break;
            case ScaleFrame.KITCHEN_WEIGHT:
                // Kitchen weight is in 1/10 g: 1234 becomes 123.4 g. Stable is true only when the
                // field is 1.
                broadcast(new Intent(ACTION_FOOD_SCALE_DATA).putExtra(EXTRA_WEIGHT, reader.nextInt() / 10.0)
                        .putExtra(EXTRA_STEADY, reader.nextInt() == 1));
                break;
            case ScaleFrame.RULER_LENGTH:
                // Tape length is in 1/10 cm and travels in EXTRA_WEIGHT.
                broadcast(new Intent(ACTION_TAPE_DATA).putExtra(EXTRA_WEIGHT, reader.nextInt() / 10.0)
                        .putExtra(EXTRA_STEADY, reader.nextInt() == 1));
                break;
            default:
                // An unknown opcode is only logged.
                LogUtils.i(TAG, "onFrame--opcode " + reader.opcode() + " not handled");
        }
    }

    private void broadcastValue(String action, ScaleFrame.Reader reader) {
        broadcast(new Intent(action).putExtra(EXTRA_VALUE, reader.nextInt()));
    }

    /**
     * An eight-electrode scale sends the resistances of right arm, left arm, right leg and left
     * leg at 50 kHz, then at 500 kHz. The whole body is taken as one arm and one leg in series,
     * as in segmental BIA (Organ LW et al., J Appl Physiol 1994;77:98-112), each the mean of both
     * sides.
     */
    private void eightElectrodes(BleScaleData data, ScaleFrame.Reader reader) {
        // The order is right arm, left arm, right leg and left leg at 50 kHz, then the same four
        // at 500 kHz.
        int[] resistances = new int[8];
        for (int i = 0; i < 8; i++) {
            resistances[i] = reader.nextInt();
        }
        data.setResistances8(resistances);
        // Arm mean plus leg mean is the sum of the four halved. For 300, 310, 250 and 260, (305) +
        // (255) = 1120 / 2 = 560. Integer division drops any half ohm.
        data.setResistance50((resistances[0] + resistances[1] + resistances[2] + resistances[3]) / 2);
        data.setResistance500((resistances[4] + resistances[5] + resistances[6] + resistances[7]) / 2);
    }

    /**
     * Weight, resistances and heart rate; a stored record then carries its time.
     */
    private BleScaleData measurement(ScaleFrame.Reader reader, Date time) {
        BleScaleData data = new BleScaleData();
        // Fields are read in frame order. MEASURE then reads a height, and STORED reads a time as
        // the fifth field.
        data.setWeight(reader.nextInt() / 100.0);
        data.setResistance50(reader.nextInt());
        data.setResistance500(reader.nextInt());
        data.setHeartRate(reader.nextInt());
        // Epoch seconds are multiplied by 1000L, so the milliseconds are computed as a long and do
        // not overflow an int.
        data.setMeasureTime(time != null ? time : new Date(reader.nextInt() * 1000L));
        return data;
    }

    /**
     * The user's clothes weight comes off the weight before the body composition is worked out.
     */
    private void compute(BleScaleData data) {
        // With no user, the weight is broadcast as measured, with no body composition.
        if (user != null) {
            // Rounds to 2 decimals: 70.25 - 0.8 = 69.45, which becomes 6945 and then 69.45.
            // Composition is then worked from that net weight.
            data.setWeight(Math.round((data.getWeight() - user.getClothesWeight()) * 100) / 100.0);
            data.initWithUser(user);
        }
    }
}
