package com.qn.device.out;

import org.json.JSONException;
import org.json.JSONObject;

public class QNUtils {

    /**
     * Some servers write a flag as true/false, others as 1/0.
     */
    public static int getIntMaybeBoolean(JSONObject json, String key) throws JSONException {
        Object value = json.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return json.getInt(key);
    }
}
