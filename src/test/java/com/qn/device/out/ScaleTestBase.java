/*
 * Shared base for the connection tests. ready() assigns api, which device(), user() and connect()
 * all use, so it must run first. The listeners turn each connection event and most data events
 * into a string in heard; full measurements go to measured, and scale state changes are not
 * recorded. connect() switches a simulated scale on, builds a device from an advertisement for its
 * model, connects it and idles the looper. sent() reads back what the scale received.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.scale.decoder.ScaleFrame;
import com.qingniu.sim.SimulatedScale;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the connection tests share: an initialised SDK on a phone with Bluetooth on, and
 * listeners that note what they hear.
 */
abstract class ScaleTestBase {
    /**
     * The deprecated Date constructor counts years from 1900 and months from zero, so this is 1
     * January 1990 in local time.
     */
    static final Date BIRTHDAY = new Date(90, 0, 1);
    /**
     * One callback shared by every SDK call in a test; last() gives the most recent status.
     */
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
        // Only the first stored record's weight is noted; an empty list would throw
        // IndexOutOfBoundsException here.
        public void onGetStoredScale(QNBleDevice d, List<QNScaleStoreData> list) { heard.add("stored " + list.get(0).getWeight()); }
        public void onGetElectric(QNBleDevice d, int electric) { heard.add("battery " + electric); }
        public void onScaleStateChange(QNBleDevice d, int status) {}
        public void onSetFatMeasure(QNBleDevice d, int result) { heard.add("fat " + result); }
        public void onMeasureHeightFail(QNBleDevice d) { heard.add("height fail"); }
        public void onGetSN(QNBleDevice d, String sn) { heard.add("sn " + sn); }
        public void onRegisterUserComplete(QNBleDevice d, QNUser user) { heard.add("registered " + user.getIndex()); }
        public void onDeleteUsersComplete(QNBleDevice d, List<Integer> indexes) { heard.add("deleted " + indexes); }
        public void onVisitUserComplete(QNBleDevice d, int index) { heard.add("visit " + index); }
        public void onSyncUserInfoComplete(QNBleDevice d) { heard.add("synced"); }
        public void onGetBowLocation(QNBleDevice d, String longitude, String latitude) { heard.add("bow " + longitude + "," + latitude); }
        public void onResetResult(QNBleDevice d, int result) { heard.add("reset " + result); }
        public void onUpdateIdentifyWeight(QNBleDevice d, int result) { heard.add("identify " + result); }
        public void onSetUserScaleConfig(QNBleDevice d, int result) { heard.add("config " + result); }
        public void onGetDeviceSupportFunction(QNBleDevice d, int functions) { heard.add("functions " + functions); }
    };

    /**
     * Bluetooth is made ready after initialisation, and both listeners are set before any connect,
     * so connections are not refused for a missing listener.
     */
    QNBleApi ready() throws Exception {
        api = TestSupport.initialisedApi("");
        SimulatedScale.preparePhone();
        api.setDataListener(data);
        api.setBleConnectionChangeListener(connection);
        return api;
    }

    /**
     * RSSI -60 and zero flags. Name, type and features come from the MODELS entry for modelId.
     */
    QNBleDevice device(String modelId, String mac) {
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60,
                ScaleFrame.advertisement("QN", modelId, 0, 0, 0), results);
    }

    QNUser user() {
        // Uses the short buildUser overload: height 175, male, born on BIRTHDAY.
        return api.buildUser("u", 175, "male", BIRTHDAY, results);
    }

    /** Switches the scale on and connects it with the user. */
    <T extends SimulatedScale> T connect(T scale, QNUser user) {
        // The scale must be on before the connect, or the SDK has nothing to reach.
        scale.switchOn();
        api.connectDevice(device(scale.modelId(), scale.mac()), user, results);
        TestSupport.idle();
        return scale;
    }

    /** The fields of the last frame with this opcode the scale received. */
    static ScaleFrame.Reader sent(SimulatedScale scale, int opcode) {
        // ScaleFrame.read wraps the last frame of this opcode; successive nextInt calls return its
        // fields in order.
        return ScaleFrame.read(scale.received(opcode));
    }
}
