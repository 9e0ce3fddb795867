/*
 * Turns the config text into a FileData by copying the top-level fields, then each entry of the
 * models array along with its features. Malformed JSON, or a missing required key (appId, or a
 * model's internalModel or deviceType), throws JSONException. That exception is logged and becomes
 * null, so callers see one failure value for every way the text can be wrong.
 */
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the unpacked config file, a JSON object. Anything that isn't one, or has no appId, gives
 * null.
 */
public class FileDataParser {
    private static final String TAG = "FileDataParser";

    public static FileData parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            FileData data = new FileData();
            data.setAppId(json.getString("appId"));
            data.setPackageNameArray(json.optString("packageNameArray", ""));
            // Optional keys fall back to defaults: serverType 1, strings empty, the timestamp 0
            // and both flags false. A file written without them still parses.
            data.setServerType(json.optInt("serverType", 1));
            data.setUpdateTimeStamp(json.optLong("updateTimeStamp"));
            data.setFmf(json.optString("fmf", ""));
            data.setSupportPhysique(json.optBoolean("supportPhysique"));
            data.setResistanceEncrypt(json.optBoolean("resistanceEncrypt"));
            JSONArray models = json.optJSONArray("models");
            // The null check lets a file without a models array parse; the loop then adds no
            // models.
            for (int i = 0; models != null && i < models.length(); i++) {
                JSONObject item = models.getJSONObject(i);
                FileData.ModelsBean model = new FileData.ModelsBean();
                model.setModel(item.optString("model"));
                model.setInternalModel(item.getString("internalModel"));
                model.setDeviceType(item.getInt("deviceType"));
                model.setDecoderType(item.optInt("decoderType"));
                model.setDefaultAlgorithm(item.optInt("defaultAlgorithm"));
                // A set, so a feature named twice is kept once.
                Set<String> features = new HashSet<>();
                JSONArray array = item.optJSONArray("features");
                for (int j = 0; array != null && j < array.length(); j++) {
                    features.add(array.getString(j));
                }
                model.setFeatures(features);
                data.getModels().add(model);
            }
            return data;
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse--" + e.getMessage());
            return null;
        }
    }
}
