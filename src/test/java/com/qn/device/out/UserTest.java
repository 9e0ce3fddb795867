/*
 * Checks that buildUser keeps every given value on the QNUser and refuses each bad value with its
 * own CheckStatus code. refusal() fixes the height at 170, asserts the user is null, and returns
 * the status just reported. The refusals run on an initialised SDK, except the first one, which
 * shows that the init check comes before any argument check.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Months count from zero and years from 1900, so this is 17 May 1990.
     */
    private static final Date BIRTHDAY = new Date(90, 4, 17);
    private final TestSupport.Results results = new TestSupport.Results();

    private int refusal(QNBleApi api, String id, String gender, Date birthday, int athlete, UserShape shape,
                        UserGoal goal, double clothes, int index, int secret) {
        assertNull(api.buildUser(id, 170, gender, birthday, athlete, shape, goal, clothes, index, secret, results));
        return results.last();
    }

    @Test
    public void buildsUserCarryingWhatWasGiven() throws Exception {
        QNBleApi api = TestSupport.initialisedApi("");
        QNIndicateConfig indicate = new QNIndicateConfig();
        // This overload also takes an indicate config, which the user keeps as the same object, as
        // assertSame below checks.
        QNUser user = api.buildUser("u1", 172, "female", BIRTHDAY, 1, UserShape.SHAPE_SLIM,
                UserGoal.GOAL_GAIN_MUSCLE, 0.5, 3, 1234, indicate, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals("u1", user.getUserId());
        assertEquals(172, user.getHeight());
        assertEquals("female", user.getGender());
        assertEquals(BIRTHDAY, user.getBirthDay());
        assertEquals(1, user.getAthleteType());
        assertSame(UserGoal.GOAL_GAIN_MUSCLE, user.getUserGoal());
        assertEquals(0.5, user.getClothesWeight(), 0);
        assertEquals(3, user.getIndex());
        assertEquals(1234, user.getSecret());
        assertSame(indicate, user.getIndicateConfig());
        // The short overload leaves the shape at SHAPE_NONE.
        assertEquals(UserShape.SHAPE_NONE, api.buildUser("u2", 180, "male", BIRTHDAY, results).getUserShape());
    }

    @Test
    public void refusesEachBadValue() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        UserShape none = UserShape.SHAPE_NONE;
        UserGoal noGoal = UserGoal.GOAL_NONE;
        // All the arguments are valid here, so the only cause is the uninitialised SDK.
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, none, noGoal, 0, 0, 0));
        api = TestSupport.initialisedApi("");
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, null, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, none, null, 0, 0, 0));
        // "Male" with a capital letter is refused, while "male" and "female" are accepted
        // elsewhere, so gender is matched case by case.
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), refusal(api, "u", "Male", BIRTHDAY, 0, none, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_USER_ID_EMPTY.getCode(), refusal(api, null, "male", BIRTHDAY, 0, none, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), refusal(api, "u", "male", null, 0, none, noGoal, 0, 0, 0));
        // 400L keeps the product in long: 400 × 24 × 3600 × 1000 = 34,560,000,000, which is past
        // the int maximum of 2,147,483,647.
        Date future = new Date(System.currentTimeMillis() + 400L * 24 * 3600 * 1000);
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), refusal(api, "u", "male", future, 0, none, noGoal, 0, 0, 0));
        // Athlete type 2 is refused; 0 and 1 are accepted in these tests.
        assertEquals(CheckStatus.ERROR_USER_ATHLETE_TYPE.getCode(), refusal(api, "u", "male", BIRTHDAY, 2, none, noGoal, 0, 0, 0));
        // Shape NONE with goal NONE passes and SLIM with GAIN_MUSCLE passes, but NONE with
        // LOSE_FAT is refused as a mismatched pair.
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(),
                refusal(api, "u", "male", BIRTHDAY, 0, none, UserGoal.GOAL_LOSE_FAT, 0, 0, 0));
        // A negative clothes weight, index or secret is each refused with ERROR_ILLEGAL_ARGUMENT.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, none, noGoal, -1, 0, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, none, noGoal, 0, -1, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), refusal(api, "u", "male", BIRTHDAY, 0, none, noGoal, 0, 0, -1));
    }
}
