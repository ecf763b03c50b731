/*
 * Shared singleton that handles cutouts through the platform DisplayCutout API. prepare lets the
 * window draw into short-edge cutouts. detect reads the real cutout once the decor view is
 * attached and reports it on the UI thread.
 */
package notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 刘海屏检测：API 28起的显示切口
 */
public class NotchHelper implements NotchDetector {
    private static final NotchHelper INSTANCE = new NotchHelper();

    public static NotchHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        // The answer comes from the API level alone, so true means only that the cutout APIs
        // exist; detect tells whether this screen actually has a cutout.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    public void prepare(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // This field exists only from API 28, so callers should check hasNotch first.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void detect(Activity activity, final NotchListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays the read until the decor view is attached; a null insets or
                // cutout is reported as no notch with an empty list, never a null list.
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                NotchInfo info = new NotchInfo();
                info.hasNotch = cutout != null;
                info.rects = cutout != null ? cutout.getBoundingRects() : new ArrayList<>();
                listener.onNotchDetected(info);
            }
        });
    }
}
