/*
 * convert maps a kilogram weight to the unit's number and rounds it to one decimal.
 * convertToString builds on convert and adds the unit's suffix. For stone-and-pound it splits the
 * rounded pounds into whole stone and a remainder. Any unit not listed falls back to kilograms.
 */
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sdk.internal.core.config.UnitConverter;

/**
 * Kilograms into the scale's other units. A pound is 0.45359237 kg by definition, a stone 14
 * pounds, a jin half a kilogram.
 */
public class WeightUtils {
    private static final double KG_PER_LB = 0.45359237;

    /**
     * The weight in the unit, one decimal; stone-and-pound gives the pounds in all.
     */
    public static double convert(double kg, int bleUnit) {
        double value;
        switch (bleUnit) {
            case UnitConverter.BLE_UNIT_LB:
            case UnitConverter.BLE_UNIT_ST_LB:
                value = kg / KG_PER_LB;
                break;
            case UnitConverter.BLE_UNIT_JIN:
                value = kg * 2;
                break;
            case UnitConverter.BLE_UNIT_ST:
                value = kg / KG_PER_LB / 14;
                break;
            default:
                value = kg;
        }
        return round(value);
    }

    public static String convertToString(double kg, int bleUnit) {
        switch (bleUnit) {
            case UnitConverter.BLE_UNIT_LB:
                return convert(kg, bleUnit) + "lb";
            case UnitConverter.BLE_UNIT_JIN:
                return convert(kg, bleUnit) + "jin";
            case UnitConverter.BLE_UNIT_ST:
                return convert(kg, bleUnit) + "st";
            case UnitConverter.BLE_UNIT_ST_LB:
                double lb = convert(kg, bleUnit);
                int st = (int) (lb / 14);
                // 70 kg gives 154.3 lb, and 154.3 / 14 = 11.02, so 11 st. Then 154.3 - 154 leaves
                // 0.3 lb after rounding again to clear float noise, giving "11st0.3lb".
                return st + "st" + round(lb - st * 14) + "lb";
            default:
                return round(kg) + "kg";
        }
    }

    private static double round(double value) {
        // Going through String.valueOf makes HALF_UP act on the printed decimal, so 1.15 gives 1.2
        // even if the double's exact binary value lies just below 1.15.
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
