/*
 * Contract for display cutout handling: a quick yes/no check, a change to the window layout, and
 * an asynchronous report of cutout areas to a listener.
 */
package notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * 刘海屏检测
 */
public interface NotchDetector {
    boolean hasNotch(Activity activity);

    void prepare(Activity activity);

    void detect(Activity activity, NotchListener listener);

    class NotchInfo {
        public boolean hasNotch;
        public List<Rect> rects;
    }

    interface NotchListener {
        void onNotchDetected(NotchInfo notchInfo);
    }
}
