/*
 * Checks device discovery against simulated scales on a Robolectric phone. Each test gets an SDK
 * from TestSupport and registers a listener that records every discovered device in found and each
 * scan lifecycle event in events. The test then drives scanning through QNBleApi and idles the
 * main looper so callbacks land before the assertions. tearDown stops discovery after every test,
 * so each test must assign api. The last test skips scanning and builds devices straight from
 * ScaleFrame advertisement bytes, checking fields taken from TestSupport.MODELS and the status
 * given when the bytes or device type don't fit.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private final TestSupport.Results results = new TestSupport.Results();
    private final List<QNBleDevice> found = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private QNBleApi api;

    /**
     * Devices of every kind go into the one found list, so a single count covers them all. Start,
     * stop and fail become strings in events, kept in call order.
     */
    private final QNBleDeviceDiscoveryListener listener = new QNBleDeviceDiscoveryListener() {
        public void onDeviceDiscover(QNBleDevice device) { found.add(device); }
        public void onStartScan() { events.add("start"); }
        public void onStopScan() { events.add("stop"); }
        public void onScanFail(int code) { events.add("fail"); }
        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) { found.add(device); }
        public void onKitchenDeviceDiscover(QNBleKitchenDevice device) { found.add(device); }
        public void onRulerDeviceDiscover(QNBleRulerDevice device) { found.add(device); }
    };

    /**
     * Returns the first recorded device whose MAC ends with macEnd. If none matches, get() throws
     * NoSuchElementException and the test fails.
     */
    private QNBleDevice found(String macEnd) {
        return found.stream().filter(d -> d.getMac().endsWith(macEnd)).findFirst().get();
    }

    @After
    public void tearDown() {
        // Runs on whatever instance the test last assigned to api; the idle lets stop callbacks
        // run before the next test resets the SDK.
        api.stopBleDeviceDiscovery(null);
        TestSupport.idle();
    }

    /**
     * The order matters: an initialised SDK, then Bluetooth made ready, then the listener. Without
     * the listener, startBleDeviceDiscovery reports ERROR_MISS_DISCOVERY_LISTENER.
     */
    private QNBleApi ready() throws Exception {
        api = TestSupport.initialisedApi("");
        SimulatedScale.preparePhone();
        api.setBleDeviceDiscoveryListener(listener);
        return api;
    }

    @Test
    public void scanReportsEachScaleOnceAsItsKind() throws Exception {
        ready();
        new SimulatedScale("AA:00:00:00:00:01", "QN-Scale", "0001").switchOn();
        SimulatedScale broadcast = new SimulatedScale("AA:00:00:00:00:03", "QN-Broadcast", "0003");
        broadcast.switchOn();
        broadcast.advertiseReading(58.3, 480, true);
        new SimulatedScale("AA:00:00:00:00:04", "QN-Kitchen", "0004").switchOn();
        new SimulatedScale("AA:00:00:00:00:11", "QN-Ruler", "0011").switchOn();
        // Model 9999 is not listed in TestSupport.MODELS, so this scale is expected to stay out of
        // found, which leaves four devices.
        new SimulatedScale("AA:00:00:00:00:99", "Unknown", "9999").switchOn();
        // With advertisements ignored, each scale is expected to be reported once, however often
        // it advertises.
        api.setIgnoreAdvertise(true);
        api.startBleDeviceDiscovery(results);
        TestSupport.idle();
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(4, found.size());
        assertEquals(QNBleDevice.class, found("01").getClass());
        assertEquals("QN-Scale", found("01").getBluetoothName());
        // The value 2 comes from defaultAlgorithm in the 0001 model entry, not from the
        // advertisement.
        assertEquals(2, found("01").getDefaultAlgorithm());
        assertEquals(58.3, ((QNBleBroadcastDevice) found("03")).getWeight(), 0);
        assertEquals(QNBleKitchenDevice.class, found("04").getClass());
        assertEquals(QNBleRulerDevice.class, found("11").getClass());
        // The final count of 5 means exactly one of these two repeated readings is reported: the
        // repeat while ignoring is on is expected to be dropped, and the one after switching it
        // off is expected to be reported.
        broadcast.advertiseReading(58.3, 480, true);
        api.setIgnoreAdvertise(false);
        broadcast.advertiseReading(58.3, 480, true);
        api.stopBleDeviceDiscovery(results);
        TestSupport.idle();
        assertEquals(5, found.size());
        // Exactly one start and one stop, with no failure, across the whole scan.
        assertEquals(List.of("start", "stop"), events);
    }

    /**
     * Each precondition is shown by fixing the previous one and seeing the next refusal: not
     * initialised, no listener, Bluetooth closed, location permission, and finally BLE support.
     */
    @Test
    public void startIsRefusedUntilEverythingIsInPlace() throws Exception {
        api = TestSupport.freshApi();
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());
        api = TestSupport.initialisedApi("");
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), results.last());
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), results.last());
        SimulatedScale.preparePhone();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_LOCATION_PERMISSION.getCode(), results.last());
        // With the GPS check off, the denied location permission no longer blocks the start, so
        // the same call returns OK.
        api.getConfig().setNotCheckGPS(true);
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        // The assertion below expects that clearing the listener leaves no scan callback
        // registered on the LE scanner.
        api.setBleDeviceDiscoveryListener(null);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // BLE support is checked even with Bluetooth on and a listener set, giving
        // ERROR_BLUETOOTH_UNSUPPORTED.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED.getCode(), results.last());
    }

    @Test
    public void enhancedBroadcastAdvertisesTheUnitWhileScanning() throws Exception {
        // With enhanced broadcast on, the SDK is expected to advertise while it scans. The unit it
        // sends is read from the last byte of the first manufacturer data entry, and pounds are
        // expected to appear as 1.
        ready().getConfig().setEnhanceBleBroadcast(true);
        api.getConfig().setUnit(QNBleApi.WEIGHT_UNIT_LB);
        api.startBleDeviceDiscovery(results);
        TestSupport.idle();
        AdvertiseData data = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData();
        byte[] payload = data.getManufacturerSpecificData().valueAt(0);
        assertEquals(1, payload[payload.length - 1]);
        api.stopBleDeviceDiscovery(results);
        // After the stop, the shadow advertiser is expected to report zero advertisement requests.
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void buildsDevicesFromAdvertisements() throws Exception {
        ready();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] scale = ScaleFrame.advertisement("QN-Scale", "0002", 0, 0, 0);
        QNBleDevice device = api.buildDevice(adapter.getRemoteDevice("AA:00:00:00:00:02"), -50, scale, results);
        assertEquals("AA:00:00:00:00:02", device.getMac());
        assertEquals("0002", device.getModeId());
        // The name "W1" comes from the 0002 model entry, not the advertised "QN-Scale". Wi-Fi
        // support likewise comes from that entry's features.
        assertEquals("W1", device.getName());
        assertEquals(-50, device.getRssi());
        assertTrue(device.isSupportWifi());
        // Two bytes can't be parsed as an advertisement, so the builder returns null and reports
        // ERROR_ILLEGAL_ARGUMENT.
        assertNull(api.buildDevice(adapter.getRemoteDevice("AA:00:00:00:00:02"), -50, new byte[]{5, 9}, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());

        // The raw value 5810 is expected back as 58.1, in hundredths. Without ADV_STEADY in the
        // flags, the device is not steady.
        byte[] broadcast = ScaleFrame.advertisement("B", "0003", ScaleFrame.ADV_READING, 5810, 0);
        QNBleBroadcastDevice broadcastDevice = api.buildBroadcastDevice(adapter.getRemoteDevice("AA:00:00:00:00:03"), -50, broadcast, results);
        assertEquals(58.1, broadcastDevice.getWeight(), 0);
        assertEquals(false, broadcastDevice.isSteady());
        // A plain scale advertisement given to the broadcast builder is refused with
        // ERROR_DEVICE_TYPE rather than parsed.
        assertNull(api.buildBroadcastDevice(adapter.getRemoteDevice("AA:00:00:00:00:02"), -50, scale, results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());

        // For the kitchen model the raw 2505 is expected as 250.5, in tenths.
        byte[] kitchen = ScaleFrame.advertisement("K", "0004", ScaleFrame.ADV_READING | ScaleFrame.ADV_STEADY, 2505, 0);
        QNBleKitchenDevice kitchenDevice = api.buildKitchenDevice(adapter.getRemoteDevice("AA:00:00:00:00:04"), -50, kitchen, results);
        assertEquals(250.5, kitchenDevice.getWeight(), 0);
        assertEquals(false, kitchenDevice.isBluetooth());
        assertNull(api.buildKitchenDevice(adapter.getRemoteDevice("AA:00:00:00:00:02"), -50, scale, results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        // An unlisted model gives ERROR_ILLEGAL_ARGUMENT, not a device-type error.
        assertNull(api.buildKitchenDevice(adapter.getRemoteDevice("AA:00:00:00:00:09"), -50,
                ScaleFrame.advertisement("X", "9999", 0, 0, 0), results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());

        // No advertisement is needed here: the device type 140 comes from the 0007 model entry
        // found by id.
        assertEquals(140, api.buildFlutterDevice("0007", "AA:00:00:00:00:07").getDeviceType());
    }
}
