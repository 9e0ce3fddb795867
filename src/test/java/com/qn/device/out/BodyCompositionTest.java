/*
 * Checks the body-composition paths against fixed numbers: BleScaleData's formulas directly,
 * physiqueCalculation's BMI estimate gated by supportPhysique in the config file,
 * generateScaleData's checks of its arguments against an hmac, and recalculateScaleData's
 * resistance handling and status codes. Each API comes from TestSupport with extra config-file
 * fields appended, and each user is a 30-year-old, 175 cm male. Results holds the status code each
 * call last reported.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * physiqueCalculation, generateScaleData and recalculateScaleData, and the formulas behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyCompositionTest {
    /**
     * 1700000000000 ms is the 1700000000 s that hmac() packs as measure_time, so TIME matches the
     * payload and new Date() does not.
     */
    private static final Date TIME = new Date(1700000000000L);
    private final TestSupport.Results results = new TestSupport.Results();

    /**
     * Thirty years and one more day back, so the age counts as 30 whatever day the test runs.
     */
    private QNUser user(QNBleApi api) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        return api.buildUser("u", 175, "male", birthday.getTime(), results);
    }

    /**
     * The payload fixes model 0001, a weight, both resistances and a MAC; the tests change one of
     * these or one argument to see which mismatch is refused.
     */
    private static String hmac(double weight, int r50, int r500) {
        return TestSupport.pack("{model_id:'0001',weight:" + weight + ",measure_time:1700000000,resistance_50:" + r50
                + ",resistance_500:" + r500 + ",mac:'AA:BB:CC:DD:EE:01'}");
    }

    @Test
    public void bioimpedanceFormulas() {
        BleScaleData data = new BleScaleData();
        data.setWeight(70);
        data.setResistance50(500);
        data.initWithSecAthlete(1, 175, 30, 1, 0, 0);
        // BMI is 70 / 1.75² = 22.86, shown as 22.9.
        assertEquals(22.9, data.getBmi(), 0);
        assertEquals(57.3, data.getLeanBodyWeight(), 0);
        assertEquals(18.1, data.getBodyFatRate(), 0);
        assertEquals(59.8, data.getBodyWaterRate(), 0);
        assertEquals(1649, data.getBmr(), 0);
        // Only the fourth argument changes, and both BMR and body fat move with it.
        data.initWithSecAthlete(1, 175, 30, 0, 0, 0);
        assertEquals(1483, data.getBmr(), 0);
        assertEquals(22.0, data.getBodyFatRate(), 0);
    }

    @Test
    public void physiqueEstimatesFromBmiWhenTheFileAllowsIt() throws Exception {
        QNBleApi api = TestSupport.initialisedApi("");
        // Without supportPhysique in the file the estimate is refused with null.
        assertNull(api.physiqueCalculation(user(api), QNAreaType.AreaTypeAsia.getCode(), 70, TIME));
        api = TestSupport.initialisedApi(",supportPhysique:true");
        QNScaleData data = api.physiqueCalculation(user(api), QNAreaType.AreaTypeAsia.getCode(), 70, TIME);
        // Deurenberg: 1.2 * 22.86 + 0.23 * 30 - 10.8 - 5.4 = 18.1 %.
        assertEquals(18.1, data.getBodyFatRate(), 0);
        assertEquals(TIME, data.getMeasureTime());
    }

    @Test
    public void generateScaleDataChecksTheHmac() throws Exception {
        QNBleApi api = TestSupport.initialisedApi("");
        QNUser user = user(api);
        // An hmac weight of 70.4 against the argument 70 still passes, while 70.6 fails, so weight
        // is compared within a tolerance. The returned resistances (749, 152) differ from the
        // arguments, and the MAC and device type come from the payload.
        QNScaleData data = api.generateScaleData(user, "0001", 70, 401, 450, 0, hmac(70.4, 401, 450), TIME);
        assertEquals(70, data.getWeight(), 0);
        assertEquals(749, data.getResistance50());
        assertEquals(152, data.getResistance500());
        assertEquals("AA:BB:CC:DD:EE:01", data.getDevice().getMac());
        assertEquals(100, data.getDevice().getDeviceType());
        assertNull(api.generateScaleData(user, "0001", 70, 401, 450, 0, hmac(70.6, 401, 450), TIME));
        // Each null below changes one thing: a model id the payload lacks, resistance 402 against
        // 401, the current time, an hmac that doesn't unpack, and an empty payload.
        assertNull(api.generateScaleData(user, "0002", 70, 401, 450, 0, hmac(70, 401, 450), TIME));
        assertNull(api.generateScaleData(user, "0001", 70, 402, 450, 0, hmac(70, 401, 450), TIME));
        assertNull(api.generateScaleData(user, "0001", 70, 401, 450, 0, hmac(70, 401, 450), new Date()));
        assertNull(api.generateScaleData(user, "0001", 70, 401, 450, 0, "%%", TIME));
        assertNull(api.generateScaleData(user, "0001", 70, 401, 450, 0, TestSupport.pack("{}"), TIME));
        api = TestSupport.initialisedApi(",resistanceEncrypt:true");
        // With resistanceEncrypt set, the same hmac and plain resistances are refused.
        assertNull(api.generateScaleData(user, "0001", 70, 401, 450, 0, hmac(70, 401, 450), TIME));
    }

    @Test
    public void recalculateScaleDataDecryptsAndChecksResistances() throws Exception {
        QNBleApi api = TestSupport.initialisedApi("");
        QNUser user = user(api);
        // Without resistanceEncrypt, recalculation is refused and the status asks for it to be
        // enabled.
        assertNull(api.recalculateScaleData(user, 0, 0, hmac(70, 500, 450), results));
        assertEquals(CheckStatus.SHOULD_ENABLE_RES_ENCRYPT.getCode(), results.last());

        api = TestSupport.initialisedApi(",resistanceEncrypt:true");
        BleScaleData cipher = new BleScaleData();
        // r50 and r500 are derived from the payload's 500 and 450 at 70 kg. With them the call
        // reports OK and 18.1 % fat, matching the direct formula test.
        int r50 = (int) cipher.calcDecryptPublicResistance(70, 500);
        int r500 = (int) cipher.calcDecryptPublicResistance(70, 450);
        QNScaleData data = api.recalculateScaleData(user, r50, r500, hmac(70, 500, 450), results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(18.1, data.getBodyFatRate(), 0);
        assertEquals(TIME, data.getMeasureTime());
        // A payload resistance of 510, or an unrelated 5000, gives DATA_VALIDATION_FAILED. A bad
        // or incomplete hmac gives INVALIDATE_HMAC.
        assertNull(api.recalculateScaleData(user, r50, r500, hmac(70, 510, 450), results));
        assertEquals(CheckStatus.DATA_VALIDATION_FAILED.getCode(), results.last());
        assertNull(api.recalculateScaleData(user, 5000, r500, hmac(70, 500, 450), results));
        assertEquals(CheckStatus.DATA_VALIDATION_FAILED.getCode(), results.last());
        assertNull(api.recalculateScaleData(user, r50, r500, "%%", results));
        assertEquals(CheckStatus.INVALIDATE_HMAC.getCode(), results.last());
        assertNull(api.recalculateScaleData(user, r50, r500, TestSupport.pack("{model_id:'0001'}"), results));
        assertEquals(CheckStatus.INVALIDATE_HMAC.getCode(), results.last());
    }
}
