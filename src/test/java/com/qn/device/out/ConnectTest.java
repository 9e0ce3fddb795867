/*
 * Runs the connect path against SimulatedScale on Robolectric. connectDevice checks init,
 * listener, Bluetooth and user in turn. The scale then receives unit and user frames, and its own
 * frames come back as heard events and measured data. ScaleFrame.Reader's nextInt steps through a
 * received frame's fields in order. TestSupport.idle runs queued main-thread work, and idleFor
 * advances time for disconnects and timeouts.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Connecting a plain Bluetooth scale: what it is told, what it sends, and the disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends ScaleTestBase {
    @Test
    public void measuresAndDisconnects() throws Exception {
        // A pound unit set before connecting reaches the scale as 0x02 in its SET_UNIT frame.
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
        // The first two user fields are skipped; the third is the height, 175.
        sentUser.nextInt();
        sentUser.nextInt();
        assertEquals(175, sentUser.nextInt());
        scale.sendSettling(62.35);
        // This one-byte-short MEASURE frame produces no event and no measurement.
        scale.send(new byte[]{ScaleFrame.MEASURE, 9});
        scale.sendMeasure(62.4, 520, 470, 72);
        scale.sendStored(61.0, 510, 460, 70, 1700000000);
        scale.sendBattery(80);
        TestSupport.idle();
        // The settling weight is heard, and the stored record and battery level are heard too; the
        // complete measurement goes only to measured.
        assertEquals(List.of("connecting", "connected", "services", "weight 62.35", "stored 61.0", "battery 80"), heard);
        QNScaleData measurement = measured.get(0);
        assertEquals(1, measured.size());
        assertEquals(62.4, measurement.getWeight(), 0);
        assertEquals(user, measurement.getUser());
        assertEquals(device, measurement.getDevice());
        assertEquals(72, measurement.getHeartRate());
        assertTrue(measurement.getBodyFatRate() > 5 && measurement.getBodyFatRate() < 30);

        // An unknown MAC is refused at once with ERROR_ILLEGAL_ARGUMENT.
        api.disconnectDevice("AA:00:00:00:00:99", results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // Right after this call the last status is still the earlier error. OK arrives only after
        // 200 ms, so disconnectDevice reports its result later on the main looper.
        api.disconnectDevice(device, results);
        TestSupport.idle();
        assertTrue(scale.wasDisconnected());
        assertEquals(List.of("disconnecting", "disconnected"), heard.subList(6, 8));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CheckStatus.OK.getCode(), results.last());
    }

    @Test
    public void heightScaleEightElectrodesAndFatSwitch() throws Exception {
        ready();
        // The height scale sends 7020 and 1755 and reports 69.0 kg and 175.5 cm: the user's 1.2
        // comes off 70.2. BMI is 69 / 1.755² = 22.4.
        SimulatedScale height = connect(new SimulatedScale("AA:00:00:00:00:05", "QN", "0005"),
                api.buildUser("u", 175, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 1.2, results));
        height.send(ScaleFrame.build(ScaleFrame.MEASURE, 7020, 500, 450, 0, 1755));
        // HEIGHT_FAIL is heard as "height fail" and leaves the measurement in place.
        height.send(ScaleFrame.build(ScaleFrame.HEIGHT_FAIL));
        TestSupport.idle();
        assertEquals(175.5, measured.get(0).getHeight(), 0);
        assertEquals(69.0, measured.get(0).getWeight(), 0);
        assertEquals(22.4, measured.get(0).getBmi(), 0);
        assertTrue(heard.contains("height fail"));

        SimulatedScale eight = connect(new SimulatedScale("AA:00:00:00:00:06", "QN", "0006"), user());
        ScaleFrame.Reader sentUser = sent(eight, ScaleFrame.SET_USER);
        for (int i = 0; i < 5; i++) {
            sentUser.nextInt();
        }
        // The eight-electrode scale receives 7 as its sixth user field.
        assertEquals(7, sentUser.nextInt());
        // The frame's two resistance fields are 0, yet the result has 510 and 460, derived from
        // the eight segment values. resistances8 keeps those values in frame order, ending with
        // 190.
        eight.send(ScaleFrame.build(ScaleFrame.MEASURE, 7000, 0, 0, 70, 0, 300, 310, 200, 210, 270, 280, 180, 190));
        TestSupport.idle();
        assertEquals(510, measured.get(1).getResistance50());
        assertEquals(460, measured.get(1).getResistance500());
        assertEquals(190, measured.get(1).getResistances8()[7]);
        // The fat switch is refused for this device type with ERROR_DEVICE_TYPE. After connecting
        // model 0001 it succeeds and the scale reports "fat 0".
        api.setFatMeasurementSwitch(true, false, results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());

        connect(new SimulatedScale("AA:00:00:00:00:01", "QN", "0001"), user());
        api.setFatMeasurementSwitch(true, false, results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertTrue(heard.contains("fat 0"));
    }

    @Test
    public void connectIsRefusedUntilEverythingIsInPlace() throws Exception {
        api = TestSupport.freshApi();
        // The checks run in a fixed order: init, device, data listener, Bluetooth, gender, then
        // shape and goal. Each case below passes the earlier checks and fails one.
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
        // Gender "other" is refused, and so is GOAL_LOSE_FAT with SHAPE_NONE.
        api.connectDevice(device, new QNUser().build("u", 170, "other", BIRTHDAY, 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, 0, 0, null), results);
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), results.last());
        api.connectDevice(device, new QNUser().build("u", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_LOSE_FAT, 0, 0, 0, null), results);
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), results.last());
        // Once the SDK is initialised, a null device to disconnect gives ERROR_ILLEGAL_ARGUMENT
        // instead of the not-init error.
        api.disconnectDevice((QNBleDevice) null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }

    @Test
    public void defaultUserAndConnectTimeout() throws Exception {
        ready();
        // No simulated scale answers at this MAC, so within 11 s only "connecting" and "timeout"
        // are heard.
        api.connectDevice(api.buildFlutterDevice("0001", "AA:00:00:00:00:05"), null, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of("connecting", "timeout"), heard);

        SimulatedScale scale = new SimulatedScale("AA:00:00:00:00:01", "QN", "0001");
        scale.switchOn();
        // A null user connects with defaults, sent after the first two fields as 170, 30, 1 and 2.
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
