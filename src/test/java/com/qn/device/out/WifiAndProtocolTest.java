/*
 * Drives the SDK's Wi-Fi and protocol calls against simulated scales and a loopback registration
 * server, checking the status code each call reports through results and what reaches the scale.
 * Calls that are refused report their code at once, read with results.last(). Work that runs later
 * is waited for with TestSupport.idle() or results.await() before the scale's recorded state is
 * checked. The protocol test hands bytes straight to the handler instead of going through the
 * simulated radio.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.RegistrationServer;
import com.qingniu.sim.SimulatedUserScale;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleProtocolDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi settings for dual-mode scales, their registration, and the app-run radio.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiAndProtocolTest extends ScaleTestBase {

    /**
     * Builds the Wi-Fi settings a test sends; the dual-mode cases pass null for the server.
     */
    private static QNWiFiConfig wifi(String ssid, String pwd, String server) {
        QNWiFiConfig config = new QNWiFiConfig();
        config.setSsid(ssid);
        config.setPwd(pwd);
        config.setServeUrl(server);
        return config;
    }

    @Test
    public void wifiSettingsReachTheScale() throws Exception {
        ready();
        SimulatedUserScale scale = new SimulatedUserScale("AA:00:00:00:00:02", "QN", "0002");
        scale.switchOn();
        QNBleDevice device = device("0002", "AA:00:00:00:00:02");
        // An empty SSID is refused with ERROR_WIFI_PARAMS, reported at once.
        api.connectDeviceSetWiFi(device, user(), wifi("", "secret123", null), results);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), results.last());
        // A five-character password is refused, while the nine-character one below is accepted.
        api.connectDeviceSetWiFi(device, user(), wifi("home", "short", null), results);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), results.last());
        // Model 0001 takes no Wi-Fi settings and is refused as the wrong device type.
        api.connectDeviceSetWiFi(device("0001", "AA:00:00:00:00:01"), user(), wifi("home", "", null), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        api.connectDeviceSetWiFi(device, user(), wifi("home", "secret123", "http://data.example/up"), results);
        TestSupport.idle();
        // The simulated scale keeps SSID, password, server, firmware server and key from the
        // SET_WIFI frame; no firmware server or key is given here, so both arrive empty.
        assertArrayEquals(new String[]{"home", "secret123", "http://data.example/up", "", ""}, scale.wifi);

        // Model 0007 also takes Wi-Fi settings this way: an ftp server is refused, while https
        // with an empty password is accepted.
        SimulatedUserScale wsp = new SimulatedUserScale("AA:00:00:00:00:07", "QN", "0007");
        wsp.switchOn();
        QNBleDevice wspDevice = device("0007", "AA:00:00:00:00:07");
        api.connectDeviceSetWiFi(wspDevice, user(), wifi("home", "secret123", "ftp://x"), results);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), results.last());
        api.connectDeviceSetWiFi(wspDevice, user(), wifi("office", "", "https://data.example/up"), results);
        TestSupport.idle();
        assertEquals("office", wsp.wifi[0]);
        assertEquals("https://data.example/up", wsp.wifi[2]);
    }

    @Test
    public void registersWifiScalesWithTheServer() throws Exception {
        ready();
        QNBleDevice device = device("0002", "AA:00:00:00:00:02");
        // Port 1 on loopback has no listener, so the post fails later and the code is awaited
        // rather than read with last().
        RegisterWiFiDeviceTask.serverUrl = "http://localhost:1/none";
        api.registerWiFiBleDevice(device, results);
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), results.await());
        try (RegistrationServer server = new RegistrationServer()) {
            RegisterWiFiDeviceTask.serverUrl = server.url();
            TestSupport.Results first = new TestSupport.Results();
            // Two registrations of the same device run back to back: the second reports OK at
            // once, and the server records only one device, with the mac and model id sent as JSON
            // fields.
            api.registerWiFiBleDevice(device, first);
            api.registerWiFiBleDevice(device, results);
            assertEquals(CheckStatus.OK.getCode(), results.last());
            assertEquals(CheckStatus.OK.getCode(), first.await());
            assertEquals(1, server.devices.size());
            assertEquals("AA:00:00:00:00:02", server.devices.get(0).getString("mac"));
            assertEquals("0002", server.devices.get(0).getString("modelId"));
        }
        api.registerWiFiBleDevice(device("0001", "AA:00:00:00:00:01"), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        // Model 0007 takes Wi-Fi settings above but is refused here as the wrong device type.
        api.registerWiFiBleDevice(device("0007", "AA:00:00:00:00:07"), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
    }

    @Test
    public void protocolHandlerRunsOnTheAppsRadio() throws Exception {
        // A fresh api has not been initialised, so the builder returns null with
        // ERROR_NOT_INIT_SDK.
        api = TestSupport.freshApi();
        List<byte[]> written = new ArrayList<>();
        // The delegate stands in for the app's own radio and collects each frame the handler asks
        // it to write.
        QNBleProtocolDelegate delegate = (service, characteristic, bytes) -> written.add(bytes);
        assertNull(api.buildProtocolHandler(null, null, delegate, results));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());
        ready();
        QNBleDevice device = device("0001", "AA:00:00:00:00:01");
        assertNull(api.buildProtocolHandler(null, user(), delegate, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        assertNull(api.buildProtocolHandler(device, null, delegate, results));
        assertNull(api.buildProtocolHandler(device, user(), null, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // Without a data listener the builder refuses with ERROR_MISS_DATA_LISTENER, so the
        // listener is set back before the real build.
        api.setDataListener(null);
        assertNull(api.buildProtocolHandler(device, user(), delegate, results));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.last());

        api.setDataListener(data);
        QNBleProtocolHandler handler = api.buildProtocolHandler(device, user(), delegate, results);
        handler.prepare();
        assertEquals(ScaleFrame.SET_UNIT, ScaleFrame.opcode(written.get(0)));
        assertEquals(ScaleFrame.SET_USER, ScaleFrame.opcode(written.get(1)));
        // The notification carries 6800 hundredths of a kilogram, resistances 500 and 450 and
        // heart rate 0; after idle it reaches the listener as 6800 / 100 = 68.0 kg.
        handler.onGetBleData(ScaleFrame.SERVICE_UUID, ScaleFrame.NOTIFY_UUID,
                ScaleFrame.build(ScaleFrame.MEASURE, 6800, 500, 450, 0, 0));
        TestSupport.idle();
        assertEquals(68.0, measured.get(0).getWeight(), 0);
    }
}
