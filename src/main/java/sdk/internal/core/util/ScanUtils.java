package sdk.internal.core.util;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

public class ScanUtils {

    /**
     * Only models that the config file authorises are reported or built.
     */
    public static boolean isSupportedScale(ScanResult result) {
        return FileConfig.findModel(ScaleBleUtils.getModelId(result)) != null;
    }
}
