/*
 * Covers the API's settings on a Robolectric phone. The QNConfig it returns is the one it keeps,
 * and weight conversion gives the WeightUtils numbers. LogUtils lines reach the listener.
 * Bluetooth state follows the adapter, state broadcasts, the connect permission and the BLE
 * feature. Calls that need initSdk report errors until it has run with a config file.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.internal.core.util.LogUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Config, units, the log listener, Bluetooth state, notification info and the authorised models.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void getConfigIsTheConfigTheSdkReads() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        QNConfig config = api.getConfig();
        config.setUnit(QNBleApi.WEIGHT_UNIT_LB);
        config.setDuration(5000);
        // The same instance comes back, so settings made on it need no setter call to take effect.
        assertSame(config, api.getConfig());
        assertEquals(5000, api.getConfig().getDuration());
    }

    @Test
    public void convertsWeightToEachUnit() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        assertEquals(70.0, api.convertWeight(70, QNBleApi.WEIGHT_UNIT_KG), 0);
        // 70 / 0.45359237 = 154.32, shown as 154.3. 70 × 2 = 140. 154.32 / 14 = 11.02, shown as
        // 11.0. Unit 99 is unknown and falls back to kilograms.
        assertEquals(154.3, api.convertWeight(70, QNBleApi.WEIGHT_UNIT_LB), 0);
        assertEquals(140.0, api.convertWeight(70, QNBleApi.WEIGHT_UNIT_JIN), 0);
        assertEquals(11.0, api.convertWeight(70, QNBleApi.WEIGHT_UNIT_ST), 0);
        assertEquals("11st0.3lb", api.convertWeightWithTargetUnit(70, QNBleApi.WEIGHT_UNIT_ST_LB));
        assertEquals("154.3lb", api.convertWeightWithTargetUnit(70, QNBleApi.WEIGHT_UNIT_LB));
        assertEquals("70.0kg", api.convertWeightWithTargetUnit(70, 99));
    }

    @Test
    public void logLinesReachTheListenerUntilItIsCleared() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        List<String> lines = new ArrayList<>();
        api.setLogListener(lines::add);
        // LogUtils.i joins its parts with a space, giving "Tag hello". Once the listener is
        // cleared, "dropped" goes to logcat only.
        LogUtils.i("Tag", "hello");
        api.setLogListener(null);
        LogUtils.i("Tag", "dropped");
        assertEquals(List.of("Tag hello"), lines);
    }

    @Test
    public void reportsBluetoothStateAndItsChanges() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        // Bluetooth state is queried after initSdk is given a path that names no file.
        api.initSdk("test-app", "/none", new TestSupport.Results());
        List<QNBLEState> states = new ArrayList<>();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        // Registering while Bluetooth is off records nothing; only the STATE_ON broadcast adds
        // PoweredOn.
        api.setBleStateListener(states::add);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TestSupport.idle();
        assertEquals(List.of(QNBLEState.PoweredOn), states);
        api.setBleStateListener(null);
        // After clearing and registering again, the STATE_OFF broadcast lands once, so the first
        // registration does not deliver a second copy.
        api.setBleStateListener(states::add);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.idle();
        assertEquals(List.of(QNBLEState.PoweredOn, QNBLEState.PoweredOff), states);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With BLUETOOTH_CONNECT denied, registering reports Unauthiorized at once and the polled
        // state agrees. With the BLE feature also removed, Unsupported takes precedence over the
        // missing permission.
        app.denyPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        api.setBleStateListener(states::add);
        assertEquals(QNBLEState.Unauthiorized, states.get(2));
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.setBleStateListener(states::add);
        assertEquals(QNBLEState.Unsupported, states.get(3));
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void notificationInfoAndAuthorisedModelsNeedInit() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        TestSupport.Results results = new TestSupport.Results();
        // Before init, setNotificationInfo reports QNBleApi.lastStatus, which is not OK.
        // readAuthDeviceInfoList returns null with ERROR_NOT_INIT_SDK.
        api.setNotificationInfo("t", "c", results);
        assertEquals(QNBleApi.lastStatus.getCode(), results.last());
        assertTrue(results.last() != CheckStatus.OK.getCode());
        assertNull(api.readAuthDeviceInfoList(results));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());

        api = TestSupport.initialisedApi("");
        api.setNotificationInfo("t", "c", results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        // The map holds update_time_stamp plus one entry per authorised model, keyed by internal
        // id (0001 maps to S1). That makes 14 entries for the test file.
        Map<String, String> models = api.readAuthDeviceInfoList(results);
        assertEquals("1700000000", models.get("update_time_stamp"));
        assertEquals("S1", models.get("0001"));
        assertEquals(14, models.size());
    }
}
