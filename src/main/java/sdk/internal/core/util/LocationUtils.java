/*
 * Checks and normalises a coordinate string: one to three integer digits, an optional fraction, a
 * magnitude of at most 180, rewritten with six decimals ("12.5" becomes "12.500000").
 */
package sdk.internal.core.util;

import java.util.Locale;

/**
 * Coordinates a bow scale is given: decimal degrees.
 */
public class LocationUtils {

    public static boolean isValidFormat(String value) {
        return value.matches("-?\\d{1,3}(\\.\\d+)?") && Math.abs(Double.parseDouble(value)) <= 180;
    }

    public static String format(String value) {
        return String.format(Locale.US, "%.6f", Double.parseDouble(value));
    }
}
