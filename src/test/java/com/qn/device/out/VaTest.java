/*
 * Tests user-management scales (model 0009) against a SimulatedUserScale whose slots array holds
 * one secret per user index. config() builds a setup with index 0 as the current user to register,
 * users 2 and 5 in the list, the buzzer closed, and baby carrying on. The first test connects,
 * then checks the slot contents, the callbacks heard and the frames sent. It then switches users
 * and attributes a measurement. The other tests cover the settings connectUserScaleDevice refuses
 * and the default buzzer mode, which sends no frame.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedUserScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * User-management (VA) scales.
 */
@RunWith(RobolectricTestRunner.class)
public class VaTest extends ScaleTestBase {

    /**
     * userId and height both follow the index, so user(2, 22) is "u2" at 172 cm; the BMI check
     * relies on that height.
     */
    private QNUser user(int index, int secret) {
        return api.buildUser("u" + index, 170 + index, "female", BIRTHDAY, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, results);
    }

    private QNUserScaleConfig config(QNUser user) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        config.setRegist(true);
        // Users 2 and 5 carry secrets 22 and 55, the values put in slots 1 and 4, so slot n holds
        // index n + 1.
        config.setUserlist(List.of(user(2, 22), user(5, 55)));
        config.setBuzzerMode(QNBuzzerMode.CLOSE);
        config.setQnAreaType(QNAreaType.AreaTypeOther.getCode());
        config.setBabyCarryingModel(true);
        return config;
    }

    @Test
    public void keepsListedUsersRegistersSwitchesAndAnswers() throws Exception {
        ready();
        SimulatedUserScale scale = new SimulatedUserScale("AA:00:00:00:00:09", "QN", "0009");
        scale.supportFunctions = 5;
        // All eight slots start at 99, and then only the two listed users' slots get matching
        // secrets.
        java.util.Arrays.fill(scale.slots, 99);
        scale.slots[1] = 22;
        scale.slots[4] = 55;
        scale.switchOn();
        // Before any user scale is connected, switching users is refused with ERROR_DEVICE_TYPE.
        api.switchUserScaleUser(user(2, 22), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        api.connectUserScaleDevice(device("0009", "AA:00:00:00:00:09"), config(user(0, 4321)), results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        // Every slot holding 99 is expected to be cleared: indexes 1, 3, 4, 6, 7 and 8, matching
        // the "deleted" string below. The new user is expected to be registered as index 1 with
        // secret 4321, and indexes 2 and 5 to be kept.
        assertArrayEquals(new int[]{4321, 22, 0, 0, 55, 0, 0, 0}, scale.slots);
        assertTrue(heard.containsAll(List.of("functions 5", "deleted [1, 3, 4, 6, 7, 8]", "registered 1", "config 0")));
        // QNBuzzerMode.CLOSE is expected to reach the scale as 2.
        assertEquals(2, scale.buzzer);
        ScaleFrame.Reader register = sent(scale, ScaleFrame.REGISTER_USER);
        // The options word is the sixth field of the REGISTER_USER frame, so the first five are
        // skipped.
        for (int i = 0; i < 5; i++) {
            register.nextInt();
        }
        int options = register.nextInt();
        assertEquals(2, options >> ScaleFrame.OPTION_FAT_GRADE_SHIFT);
        // This bit is set because the config turns baby carrying on.
        assertTrue((options & ScaleFrame.OPTION_BABY_MEASURE) != 0);

        // With the user scale connected, these calls are accepted and are expected to produce
        // "synced", "identify 0" and "deleted [5]".
        api.switchUserScaleUser(user(2, 22), results);
        api.setBabyCarryingModelSwitch(true, results);
        api.updateUserScaleIdentifyWeight(60.5, results);
        api.deleteScaleUsers(List.of(5), results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(1, scale.babyCarrying);
        assertEquals(60.5, scale.identifyWeight, 0);
        assertTrue(heard.containsAll(List.of("synced", "identify 0", "deleted [5]")));
        scale.sendMeasure(52.3, 0, 0, 0);
        TestSupport.idle();
        // The measurement goes to user 2, the one switched to. BMI is 52.3 / 1.72² = 52.3 / 2.9584
        // ≈ 17.68, shown as 17.7.
        assertEquals(2, measured.get(0).getUser().getIndex());
        assertEquals(17.7, measured.get(0).getBmi(), 0);
    }

    @Test
    public void connectUserScaleDeviceRefusesBadSettings() throws Exception {
        ready();
        QNBleDevice device = device("0009", "AA:00:00:00:00:09");
        // A secret of 10000 is refused with ERROR_USER_SECRET, while 4321, 1 and 7 are accepted
        // elsewhere.
        api.connectUserScaleDevice(device, config(user(0, 10000)), results);
        assertEquals(CheckStatus.ERROR_USER_SECRET.getCode(), results.last());
        QNUserScaleConfig config = config(user(0, 1));
        // Without registration, a current user with index 0 is refused with ERROR_USER_INDEX.
        config.setRegist(false);
        api.connectUserScaleDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_USER_INDEX.getCode(), results.last());
        config = config(user(0, 1));
        // A config carrying Wi-Fi, an OTA URL and an encryption key together is refused with
        // ERROR_ILLEGAL_ARGUMENT.
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://ota.example");
        config.setEncryption("0123456789abcdef");
        api.connectUserScaleDevice(device, config, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // Model 0001 is not a user scale, so the same config is refused with ERROR_DEVICE_TYPE.
        api.connectUserScaleDevice(device("0001", "AA:00:00:00:00:01"), config, results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
    }

    @Test
    public void defaultBuzzerSendsNoSetting() throws Exception {
        ready();
        SimulatedUserScale scale = new SimulatedUserScale("AA:00:00:00:00:09", "QN", "0009");
        scale.switchOn();
        QNUserScaleConfig config = config(user(0, 7));
        // With the DEFAULT buzzer mode, no SET_BUZZER frame is expected to reach the scale at all.
        config.setBuzzerMode(QNBuzzerMode.DEFAULT);
        api.connectUserScaleDevice(device("0009", "AA:00:00:00:00:09"), config, results);
        TestSupport.idle();
        assertNull(scale.received(ScaleFrame.SET_BUZZER));
    }
}
