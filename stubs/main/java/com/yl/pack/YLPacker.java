/*
 * Stand-in for the maker's packing library, which can't be had here. Packed text is plain Base64
 * of UTF-8 text.
 */
package com.yl.pack;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class YLPacker {

    /**
     * The packed text unpacked, or null for text that isn't Base64.
     */
    public static String unpack(String packed) {
        if (packed == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(packed.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
