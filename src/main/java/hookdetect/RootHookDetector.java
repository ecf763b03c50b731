/*
 * Returns false when any listed su binary exists or when the app's class loader can find the named
 * class; otherwise it returns true.
 */
package hookdetect;

import android.content.Context;

import java.io.File;

/**
 * 设备安全检测：root与hook
 */
public class RootHookDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/su/bin/su"
    };

    public static boolean isDeviceSafe(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        try {
            // Passing false looks the class up without running its static initialiser; only a
            // ClassNotFoundException leads to true.
            Class.forName("de.robv.android.xposed.XposedBridge", false, context.getClassLoader());
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
