/*
 * Exercises connectWspDevice and the later user, reset and switch calls on simulated scales of
 * models 0007 and 0008, plus the argument checks that refuse a connect. Each test starts from
 * config(), which turns registration on and fills in Wi-Fi, data and firmware URLs and a key, then
 * changes the fields under test. After TestSupport.idle() the scale's slots, Wi-Fi fields and
 * firmware bytes are compared with what was sent. The base class's heard list is checked for the
 * answers the scale sent back.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qingniu.sim.SimulatedUserScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleOTAListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * WSP Wi-Fi scales: users, Wi-Fi, firmware, location, SN and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class WspTest extends ScaleTestBase {
    /**
     * OTA listener events in the order they arrive, with progress written as a percent string.
     */
    private final List<String> ota = new ArrayList<>();

    /**
     * The refusal test starts from these settings and breaks one field at a time; with
     * registration on, the user is given a new slot.
     */
    private QNWspConfig config(QNUser user) {
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        config.setRegist(true);
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("secret123");
        config.setWifiConfig(wifi);
        config.setDataUrl("http://data.example/up");
        config.setOtaUrl("http://ota.example");
        config.setEncryption("0123456789abcdef");
        return config;
    }

    /**
     * The secret is the key the simulated scale stores in the user's slot; every other user field
     * is fixed.
     */
    private QNUser user(int index, int secret) {
        return api.buildUser("u", 175, "male", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, results);
    }

    @Test
    public void registersAUserThenDeletesItAndUpgrades() throws Exception {
        ready().setQNBleOTAListener(new QNBleOTAListener() {
            public void onOTAStart(QNBleDevice d) { ota.add("start"); }
            public void onOTAUpgrading(QNBleDevice d) { ota.add("upgrading"); }
            public void onOTACompleted(QNBleDevice d) { ota.add("completed"); }
            public void onOTAFailed(QNBleDevice d, int code) { ota.add("failed"); }
            public void onOTAProgress(QNBleDevice d, int progress) { ota.add(progress + "%"); }
        });
        SimulatedUserScale scale = new SimulatedUserScale("AA:00:00:00:00:07", "QN", "0007");
        scale.switchOn();
        QNWspConfig config = config(user(0, 1234));
        QNBleOTAConfig firmware = new QNBleOTAConfig();
        firmware.setOTAData(new byte[300]);
        firmware.setOTAVer(2);
        config.setOtaConfig(firmware);
        // Registration writes the secret 1234 into the first free slot, slots[0], and the scale
        // answers slot number 1.
        api.connectWspDevice(device("0007", "AA:00:00:00:00:07"), config, results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(1234, scale.slots[0]);
        assertArrayEquals(new String[]{"home", "secret123", "http://data.example/up", "http://ota.example", "0123456789abcdef"}, scale.wifi);
        assertEquals(300, scale.firmware.size());
        // Progress is the simulated scale's integer division of bytes received by the 300 total,
        // for example 200*100/300 = 66 after a first chunk and 300*100/300 = 100 after the last,
        // which also sends OTA_DONE.
        assertEquals(List.of("start", "upgrading", "66%", "100%", "completed"), ota);
        // The user built with index 0 now carries index 1, the slot number the scale answered.
        assertEquals(1, config.getCurUser().getIndex());
        api.deleteScaleUsers(List.of(1), results);
        // Deleting user 1 clears slots[0]; the scale divides the received integer by 100, so 60.5
        // kg must arrive as 6050.
        api.updateUserScaleIdentifyWeight(60.5, results);
        TestSupport.idle();
        assertEquals(0, scale.slots[0]);
        assertEquals(60.5, scale.identifyWeight, 0);
        assertTrue(heard.containsAll(List.of("registered 1", "deleted [1]", "identify 0")));
        // Model 0007 can't be reset through this call, unlike model 0008 in the next test.
        api.restoreFactorySettingsCallback(results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
    }

    @Test
    public void oldWspScaleVisitsReadsItsSnAndResets() throws Exception {
        ready();
        SimulatedUserScale scale = new SimulatedUserScale("AA:00:00:00:00:08", "QN", "0008");
        // Slot 3 already holds key 77, so SET_USER for index 3 with secret 77 matches and the
        // scale answers synced without a registration.
        scale.slots[2] = 77;
        scale.switchOn();
        QNWspConfig config = config(user(3, 77));
        config.setRegist(false);
        config.setChange(true);
        config.setReadSN(true);
        // The scale echoes the location strings, and they are heard with six decimal places.
        config.setLongitude("113.9");
        config.setLatitude("22.5");
        api.connectWspDevice(device("0008", "AA:00:00:00:00:08"), config, results);
        TestSupport.idle();
        assertTrue(heard.containsAll(List.of("synced", "sn SN-0008", "bow 113.900000,22.500000")));
        // The base scale answers the fat switch with FAT_MODE_DONE 0, heard as fat 0.
        api.setFatMeasurementSwitch(false, true, results);
        api.restoreFactorySettingsCallback(results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertTrue(heard.containsAll(List.of("fat 0", "reset 0")));
        assertEquals(0, scale.slots[2]);
        // A new simulated scale at the same mac, connected with the default user, answers a visit
        // with 0.
        connect(new SimulatedUserScale("AA:00:00:00:00:08", "QN", "0008"), user());
        assertTrue(heard.contains("visit 0"));
    }

    @Test
    public void connectWspDeviceRefusesBadSettings() throws Exception {
        ready();
        QNBleDevice device = device("0007", "AA:00:00:00:00:07");
        api.connectWspDevice(device("0001", "AA:00:00:00:00:01"), config(user(0, 1234)), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        QNWspConfig config = config(user(0, 1234));
        // Change together with registration is refused as an illegal argument.
        config.setChange(true);
        api.connectWspDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // With change cleared and an empty OTA config set, the same config is refused with
        // ERROR_MISS_DATA_LISTENER instead.
        config.setOtaConfig(new QNBleOTAConfig());
        config.setChange(false);
        api.connectWspDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.last());
        // A secret of 0 is refused; the simulated scale also uses 0 to mark a free slot.
        api.connectWspDevice(device, config(user(0, 0)), results);
        assertEquals(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), results.last());
        // Index 9 lies past the simulated scale's eight slots and is refused when registration is
        // off.
        config = config(user(9, 1));
        config.setRegist(false);
        api.connectWspDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), results.last());
        config = config(user(0, 1234));
        // A five-character key is refused.
        config.setEncryption("short");
        api.connectWspDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        config = config(user(0, 1234));
        config.setDataUrl(null);
        api.connectWspDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        config = config(user(0, 1234));
        // A longitude that isn't a number is refused on model 0008, which accepted 113.9 in the
        // previous test.
        config.setLongitude("east");
        config.setLatitude("22.5");
        api.connectWspDevice(device("0008", "AA:00:00:00:00:08"), config, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }
}
