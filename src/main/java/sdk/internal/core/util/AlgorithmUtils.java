package sdk.internal.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the body composition algorithm for a user's shape and goal.
 */
public class AlgorithmUtils {
    /**
     * Rows: shape (none, slim, normal, strong); columns: goal (none, lose fat, stay healthy, gain
     * muscle). 0 and 10 mean the device's default algorithm; -1 means the pair has none.
     */
    private static final int[][] ALGORITHMS = {
            {0, -1, -1, -1},
            {-1, -1, 10, 2},
            {-1, 3, 10, 2},
            {-1, 3, 4, 4},
    };

    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        return ALGORITHMS[shape.getCode()][goal.getCode()];
    }

    /**
     * User-management scales take athletes under an algorithm of their own.
     */
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        return athleteType == 1 ? 5 : algorithm;
    }
}
