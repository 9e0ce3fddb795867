/*
 * Drives simulated broadcast scales through ScaleTestBase: connect sets up a scale and a user,
 * advertisements are fed in, and heard and measured collect what the listeners receive. Repeated
 * unsteady readings are reported once, and a steady reading with resistance becomes a measurement.
 * Stopping discovery keeps the reports coming, and only disconnect ends them.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qingniu.sim.SimulatedScale;
import com.qn.device.constant.CheckStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Broadcast scales: readings come from advertisements, with no connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends ScaleTestBase {

    @Test
    public void readingsComeFromAdvertisementsUntilDisconnect() throws Exception {
        ready();
        SimulatedScale scale = connect(new SimulatedScale("AA:00:00:00:00:03", "QN", "0003"), user());
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(0, api.getConfig().getDuration());
        // The two identical unsteady 58.1 readings give one "weight 58.1" line. The steady 58.3
        // with resistance 480 appears only in measured.
        scale.advertiseReading(58.1, 0, false);
        scale.advertiseReading(58.1, 0, false);
        scale.advertiseReading(58.3, 480, true);
        // 58.5 is still heard after discovery stops, while 59.0, sent after disconnectDevice,
        // never is.
        api.stopBleDeviceDiscovery(results);
        scale.advertiseReading(58.5, 0, false);
        TestSupport.idle();
        assertEquals(List.of("connected", "weight 58.1", "weight 58.5"), heard);
        assertEquals(58.3, measured.get(0).getWeight(), 0);
        assertEquals(480, measured.get(0).getResistance50());
        assertTrue(measured.get(0).getBodyFatRate() > 0);
        api.disconnectDevice("AA:00:00:00:00:03", results);
        scale.advertiseReading(59.0, 0, false);
        TestSupport.idle();
        assertEquals(List.of("connected", "weight 58.1", "weight 58.5", "disconnected"), heard);
    }

    @Test
    public void noNameScaleIsFinalOnARepeatAndOneToOneShowsThePhonesUnit() throws Exception {
        ready();
        // For a scale with an empty name, three identical unsteady readings give one weight line
        // and one measurement, so the repeat alone makes the reading final.
        SimulatedScale noName = connect(new SimulatedScale("AA:00:00:00:00:13", "", "0013"), user());
        noName.advertiseReading(60.0, 500, false);
        noName.advertiseReading(60.0, 500, false);
        noName.advertiseReading(60.0, 500, false);
        TestSupport.idle();
        assertEquals(List.of("connected", "weight 60.0"), heard);
        assertEquals(1, measured.size());

        // With enhanced broadcast on and the unit set to jin, the one-to-one scale is given the
        // phone's unit as 2.
        api.getConfig().setEnhanceBleBroadcast(true);
        api.getConfig().setUnit(QNBleApi.WEIGHT_UNIT_JIN);
        SimulatedScale oneToOne = connect(new SimulatedScale("AA:00:00:00:00:12", "QN", "0012"), user());
        assertEquals(2, oneToOne.phoneUnit());
    }
}
