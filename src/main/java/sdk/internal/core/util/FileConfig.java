package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The config file that passed initSdk's checks, as the rest of the SDK reads it.
 */
public class FileConfig {
    public static String appId = "";
    public static long updateTimeStamp;
    public static String fmf = "";
    public static List<FileData.ModelsBean> models = new ArrayList<>();
    private static boolean supportPhysique;
    private static boolean resistanceEncrypt;

    public static void setFileData(FileData data) {
        appId = data.getAppId();
        updateTimeStamp = data.getUpdateTimeStamp();
        fmf = data.getFmf();
        models = data.getModels();
        supportPhysique = data.isSupportPhysique();
        resistanceEncrypt = data.isResistanceEncrypt();
    }

    public static boolean isSupportPhysique() { return supportPhysique; }
    public static boolean isResistanceEncrypt() { return resistanceEncrypt; }

    /**
     * The authorised model with this advertised id, or null.
     */
    public static FileData.ModelsBean findModel(String internalModel) {
        for (FileData.ModelsBean model : models) {
            if (model.getInternalModel().equals(internalModel)) {
                return model;
            }
        }
        return null;
    }
}
