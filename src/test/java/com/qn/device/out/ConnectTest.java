package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Connecting a plain Bluetooth scale: what it is told, what it sends, and the disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static final Date BIRTHDAY = new Date(90, 0, 1);
    final TestSupport.Results results = new TestSupport.Results();
    final List<String> heard = new ArrayList<>();
    final List<QNScaleData> measured = new ArrayList<>();
    QNBleApi api;

    final QNBleConnectionChangeListener connection = new QNBleConnectionChangeListener() {
        public void onConnecting(QNBleDevice d) { heard.add("connecting"); }
        public void onConnected(QNBleDevice d) { heard.add("connected"); }
        public void onServiceSearchComplete(QNBleDevice d) { heard.add("services"); }
        public void onDisconnecting(QNBleDevice d) { heard.add("disconnecting"); }
        public void onDisconnected(QNBleDevice d) { heard.add("disconnected"); }
        public void onConnectError(QNBleDevice d, int code) { heard.add("error " + code); }
        public void onConnectTimeout(QNBleDevice d) { heard.add("timeout"); }
    };

    final QNScaleDataListener data = new QNScaleDataListener() {
        public void onGetUnsteadyWeight(QNBleDevice d, double weight) { heard.add("weight " + weight); }
        public void onGetScaleData(QNBleDevice d, QNScaleData scaleData) { measured.add(scaleData); }
        public void onGetStoredScale(QNBleDevice d, List<QNScaleStoreData> list) { heard.add("stored " + list.get(0).getWeight()); }
        public void onGetElectric(QNBleDevice d, int electric) { heard.add("battery " + electric); }
        public void onScaleStateChange(QNBleDevice d, int status) {}
        public void onSetFatMeasure(QNBleDevice d, int result) { heard.add("fat " + result); }
        public void onMeasureHeightFail(QNBleDevice d) { heard.add("height fail"); }
    };

    QNBleApi ready() throws Exception {
        api = TestSupport.initialisedApi("");
        SimulatedScale.preparePhone();
        api.setDataListener(data);
        api.setBleConnectionChangeListener(connection);
        return api;
    }

    QNBleDevice device(String modelId, String mac) {
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60,
                ScaleFrame.advertisement("QN", modelId, 0, 0, 0), results);
    }

    QNUser user() {
        return api.buildUser("u", 175, "male", BIRTHDAY, results);
    }

    @Test
    public void measuresAndDisconnects() throws Exception {
        ready().getConfig().setUnit(QNBleApi.WEIGHT_UNIT_LB);
        SimulatedScale scale = new SimulatedScale("AA:00:00:00:00:01", "QN", "0001");
        scale.switchOn();
        QNBleDevice device = device("0001", "AA:00:00:00:00:01");
        QNUser user = user();
        api.connectDevice(device, user, results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(0x02, ScaleFrame.read(scale.received(ScaleFrame.SET_UNIT)).nextInt());
        ScaleFrame.Reader sentUser = ScaleFrame.read(scale.received(ScaleFrame.SET_USER));
        sentUser.nextInt();
        sentUser.nextInt();
        assertEquals(175, sentUser.nextInt());
        scale.sendSettling(62.35);
        scale.send(new byte[]{ScaleFrame.MEASURE, 9});
        scale.sendMeasure(62.4, 520, 470, 72);
        scale.sendStored(61.0, 510, 460, 70, 1700000000);
        scale.sendBattery(80);
        TestSupport.idle();
        assertEquals(List.of("connecting", "connected", "services", "weight 62.35", "stored 61.0", "battery 80"), heard);
        QNScaleData measurement = measured.get(0);
        assertEquals(1, measured.size());
        assertEquals(62.4, measurement.getWeight(), 0);
        assertEquals(user, measurement.getUser());
        assertEquals(device, measurement.getDevice());
        assertEquals(72, measurement.getHeartRate());
        assertTrue(measurement.getBodyFatRate() > 5 && measurement.getBodyFatRate() < 30);

        api.disconnectDevice("AA:00:00:00:00:99", results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        api.disconnectDevice(device, results);
        TestSupport.idle();
        assertTrue(scale.wasDisconnected());
        assertEquals(List.of("disconnecting", "disconnected"), heard.subList(6, 8));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CheckStatus.OK.getCode(), results.last());
    }

    @Test
    public void connectIsRefusedUntilEverythingIsInPlace() throws Exception {
        api = TestSupport.freshApi();
        api.connectDevice(new QNBleDevice(), null, results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());
        api.disconnectDevice((QNBleDevice) null, results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());
        api = TestSupport.initialisedApi("");
        QNBleDevice device = api.buildFlutterDevice("0001", "AA:00:00:00:00:01");
        api.connectDevice(new QNBleDevice(), null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        api.connectDevice(device, null, results);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.last());
        api.setDataListener(data);
        api.connectDevice(device, null, results);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), results.last());
        SimulatedScale.preparePhone();
        api.connectDevice(device, new QNUser().build("u", 170, "other", BIRTHDAY, 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, 0, 0, null), results);
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), results.last());
        api.connectDevice(device, new QNUser().build("u", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_LOSE_FAT, 0, 0, 0, null), results);
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), results.last());
        api.disconnectDevice((QNBleDevice) null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }

    @Test
    public void defaultUserAndConnectTimeout() throws Exception {
        ready();
        api.connectDevice(api.buildFlutterDevice("0001", "AA:00:00:00:00:05"), null, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of("connecting", "timeout"), heard);

        SimulatedScale scale = new SimulatedScale("AA:00:00:00:00:01", "QN", "0001");
        scale.switchOn();
        api.connectDevice(api.buildFlutterDevice("0001", "AA:00:00:00:00:01"), null, results);
        TestSupport.idle();
        ScaleFrame.Reader sentUser = ScaleFrame.read(scale.received(ScaleFrame.SET_USER));
        sentUser.nextInt();
        sentUser.nextInt();
        assertEquals(170, sentUser.nextInt());
        assertEquals(30, sentUser.nextInt());
        assertEquals(1, sentUser.nextInt());
        assertEquals(2, sentUser.nextInt());
    }
}
