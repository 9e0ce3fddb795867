package com.qingniu.scale.decoder.utils;

/**
 * Unit codes between what a scale speaks and what the phone advertises.
 */
public final class UnitTransform {
    private UnitTransform() {
    }

    /**
     * Scale unit bits (kg 0x01, lb 0x02, jin 0x04, st_lb 0x08, st 0x10) to the code in the phone's
     * enhanced-broadcast advertisement (0 kg, 1 lb, 2 jin, 3 st_lb, 4 st). Anything else is kg, the
     * unit every scale shows.
     */
    public static int bleToBroadcast(int bleUnit) {
        switch (bleUnit) {
            case 0x02:
                return 1;
            case 0x04:
                return 2;
            case 0x08:
                return 3;
            case 0x10:
                return 4;
            default:
                return 0;
        }
    }
}
