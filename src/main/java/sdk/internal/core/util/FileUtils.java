package sdk.internal.core.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The config file on disk: the one the app names, and the copy a server refresh writes.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean exists(Context context, String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFile(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "readFile--" + e.getMessage());
            return null;
        }
    }

    public static boolean writeFile(Context context, String content) {
        try {
            Files.write(new File(getFilePath(context)).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeFile--" + e.getMessage());
            return false;
        }
    }

    public static String getFilePath(Context context) {
        return new File(context.getFilesDir(), "qn_sdk_config").getAbsolutePath();
    }
}
