/*
 * Connects a simulated kitchen scale and a simulated ruler through the SDK and checks the exact
 * order of their callbacks in heard. Both tests follow the same path. ready() initialises the SDK,
 * and a first connect is refused until the device's own listener is set. After that, frames sent
 * by the simulated device are decoded into weights or lengths. A disconnect is followed by 200 ms
 * of looper time so the closing state callbacks arrive before the list is compared.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleRulerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitchenAndRulerTest extends ScaleTestBase {
    /**
     * Steady weights are recorded with " g" and unsteady ones with " g?", so heard shows
     * steadiness as well as value.
     */
    private final QNBleKitchenDataListener kitchen = new QNBleKitchenDataListener() {
        public void onGetBleKitchenWeight(QNBleKitchenDevice d, double weight, boolean steady) { heard.add(weight + (steady ? " g" : " g?")); }
        public void onBleKitchenConnectionChange(QNBleKitchenDevice d, int state) { heard.add("state " + state); }
        public void onBleKitchenError(QNBleKitchenDevice d, int code) { heard.add("error " + code); }
    };

    /**
     * Flags and values are zero; only the model id decides which MODELS entry the device gets.
     */
    private byte[] advertisement(String modelId) {
        return ScaleFrame.advertisement("QN", modelId, 0, 0, 0);
    }

    @Test
    public void kitchenScaleWeighsTakesSettingsAndDisconnects() throws Exception {
        ready();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        QNBleKitchenDevice device = api.buildKitchenDevice(adapter.getRemoteDevice("AA:00:00:00:00:10"), -60, advertisement("0010"), results);
        // Model 0010 counts as a Bluetooth kitchen scale, unlike the advertising-only 0004 used in
        // the discovery tests.
        assertTrue(device.isBluetooth());
        api.connectBleKitchenDevice(device, results);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.last());
        api.setKitchenDataListener(kitchen);
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        config.setUnit(2);
        // Config set before connecting is expected to be sent as the first field of the
        // KITCHEN_CONFIG frame during the connection.
        api.setBleKitchenDeviceConfig(config);
        SimulatedScale scale = new SimulatedScale("AA:00:00:00:00:10", "QN", "0010");
        scale.switchOn();
        api.connectBleKitchenDevice(device, results);
        TestSupport.idle();
        assertEquals(2, sent(scale, ScaleFrame.KITCHEN_CONFIG).nextInt());
        // The raw 1250 with steady flag 0 becomes "125.0 g?", and 2505 with flag 1 becomes "250.5
        // g".
        scale.send(ScaleFrame.build(ScaleFrame.KITCHEN_WEIGHT, 1250, 0));
        scale.send(ScaleFrame.build(ScaleFrame.KITCHEN_WEIGHT, 2505, 1));
        TestSupport.idle();
        // Changing the config while connected sends a new frame immediately; it is read back
        // without idling.
        config.setUnit(3);
        api.setBleKitchenDeviceConfig(config);
        assertEquals(3, sent(scale, ScaleFrame.KITCHEN_CONFIG).nextInt());
        api.disconnectDevice("AA:00:00:00:00:10", results);
        // Advances the looper clock 200 ms so that later-scheduled disconnect work runs. idle()
        // only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("state 1", "state 2", "125.0 g?", "250.5 g", "state 3", "state 0"), heard);
        assertTrue(scale.wasDisconnected());
        assertEquals(CheckStatus.OK.getCode(), results.last());
    }

    @Test
    public void rulerSendsLengths() throws Exception {
        ready();
        // The ruler is built directly from scan data with buildFromScan rather than through the
        // api.
        QNBleRulerDevice ruler = (QNBleRulerDevice) new QNBleRulerDevice()
                .buildFromScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:00:00:00:00:11"), -60, advertisement("0011"));
        api.connectRulerDevice(ruler, results);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.last());
        api.setBleRulerListener(new QNBleRulerListener() {
            public void onGetReceiveRealTimeData(double length, QNBleRulerDevice d) { heard.add(length + " cm?"); }
            public void onGetReceiveResult(double length, QNBleRulerDevice d) { heard.add(length + " cm"); }
            public void onRulerConnectionChange(QNBleRulerDevice d, int state) { heard.add("state " + state); }
        });
        SimulatedScale scale = new SimulatedScale("AA:00:00:00:00:11", "QN", "0011");
        scale.switchOn();
        api.connectRulerDevice(ruler, results);
        TestSupport.idle();
        // The raw 805 with flag 0 is a live reading of 80.5. The raw 812 with flag 1 is the final
        // result, 81.2.
        scale.send(ScaleFrame.build(ScaleFrame.RULER_LENGTH, 805, 0));
        scale.send(ScaleFrame.build(ScaleFrame.RULER_LENGTH, 812, 1));
        TestSupport.idle();
        api.disconnectRulerDevice(ruler, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("state 1", "state 2", "80.5 cm?", "81.2 cm", "state 3", "state 0"), heard);
        assertEquals(CheckStatus.OK.getCode(), results.last());
    }
}
