/*
 * Locks the given activity to portrait as soon as the helper is constructed; the object keeps no
 * state of its own.
 */
package app.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 屏幕方向：检测界面固定为竖屏
 */
public class ScreenHelper {
    public ScreenHelper(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
