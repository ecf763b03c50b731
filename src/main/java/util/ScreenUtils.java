/*
 * Reads and sets the activity window's brightness override and reports the display size in pixels.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕亮度与尺寸
 */
public class ScreenUtils {
    /**
     * 窗口亮度，-1为跟随系统
     */
    public static float getBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setBrightness(Activity activity, float brightness) {
        // The attributes must be written back with setAttributes for the change to take effect;
        // values run from 0 to 1, and a negative value hands control back to the system.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public static int getScreenHeight(Context context) {
        // Taken in pixels from the current display metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
