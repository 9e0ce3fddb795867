/*
 * Runs the SDK end to end under Robolectric against a simulated scale and prints each callback. It
 * grants the Bluetooth and location permissions, switches on one simulated scale, then needs both
 * system properties and a successful initSdk before going on. After that it registers the
 * connection, data and discovery listeners and starts discovery. The discovery listener stops
 * scanning and connects to the device it is given. Every step that drives the SDK is followed by
 * idling the main looper, since callbacks posted there only run when the test lets them.
 */
package com.qn.device.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the SDK, on Robolectric's phone with a simulated scale: initSdk with the
 * appId and config file given as -Dexample.appId and -Dexample.file, then scan, connect the first
 * scale found and print what it measures.
 */
@RunWith(RobolectricTestRunner.class)
public class QNBleExample {
    /**
     * One shared callback for every call whose result is only printed: buildUser, stop discovery,
     * connect and disconnect.
     */
    private final QNResultCallback print = (code, msg) -> System.out.println("result: " + code + " " + msg);

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SimulatedScale.preparePhone();
        SimulatedScale scale = new SimulatedScale("C4:00:00:00:00:01", "QN-Scale", "0001");
        scale.switchOn();

        String appId = System.getProperty("example.appId", "");
        String file = System.getProperty("example.file", "");
        if (appId.isEmpty() || file.isEmpty()) {
            System.out.println("usage: -Dexample.appId=APP_ID -Dexample.file=CONFIG_FILE");
            return;
        }
        QNBleApi api = QNBleApi.getInstance(app);
        CompletableFuture<Integer> init = new CompletableFuture<>();
        api.initSdk(appId, file, (code, msg) -> {
            System.out.println("initSdk: " + code + " " + msg);
            init.complete(code);
        });
        // Waits at most 10 seconds for initSdk's callback; if it never completes, get throws
        // TimeoutException and the test fails instead of stopping quietly.
        if (init.get(10, TimeUnit.SECONDS) != CheckStatus.OK.getCode()) {
            System.out.println("The SDK is not initialised: stopping.");
            return;
        }
        // The deprecated Date constructor counts years from 1900 and months from zero.
        QNUser user = api.buildUser("example-user", 172, "female", new Date(92, 5, 1), print);
        api.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            public void onConnecting(QNBleDevice d) { System.out.println("connecting " + d.getMac()); }
            public void onConnected(QNBleDevice d) { System.out.println("connected"); }
            public void onServiceSearchComplete(QNBleDevice d) {}
            public void onDisconnecting(QNBleDevice d) {}
            public void onDisconnected(QNBleDevice d) { System.out.println("disconnected"); }
            public void onConnectError(QNBleDevice d, int code) { System.out.println("connect error " + code); }
        });
        api.setDataListener(new QNScaleDataListener() {
            public void onGetUnsteadyWeight(QNBleDevice d, double weight) { System.out.println("weighing " + weight + " kg"); }
            public void onGetScaleData(QNBleDevice d, QNScaleData data) {
                System.out.println("measured " + data.getWeight() + " kg, BMI " + data.getBmi() + ", body fat " + data.getBodyFatRate() + " %");
            }
            public void onGetStoredScale(QNBleDevice d, List<QNScaleStoreData> list) {}
            public void onGetElectric(QNBleDevice d, int electric) {}
            public void onScaleStateChange(QNBleDevice d, int status) {}
        });
        api.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            // Discovery is stopped before connecting, and the user built above goes with the
            // connection.
            public void onDeviceDiscover(QNBleDevice d) {
                System.out.println("found " + d);
                api.stopBleDeviceDiscovery(print);
                api.connectDevice(d, user, print);
            }
            public void onStartScan() { System.out.println("scanning"); }
            public void onStopScan() { System.out.println("scan stopped"); }
            public void onScanFail(int code) { System.out.println("scan failed " + code); }
        });
        api.startBleDeviceDiscovery(print);
        // Runs everything queued on the main looper: the scan results, the discovery callback and
        // the connection steps it starts, which BleGattClient posts there.
        shadowOf(Looper.getMainLooper()).idle();
        // The scale only sends after the idle above has had the chance to connect it.
        scale.sendSettling(61.8);
        scale.sendMeasure(62.0, 530, 480, 0);
        // Delivers the weighing and measurement callbacks raised by the two sends.
        shadowOf(Looper.getMainLooper()).idle();
        api.disconnectDevice(scale.mac(), print);
        // Also moves the clock 300 ms on, so tasks posted with a delay within that span run before
        // the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
