/*
 * Receives the detector's events: face quality and status updates, plus the start and end of each
 * action in the list.
 */
package hookdetect;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.FaceQuality;
import com.dravelin.ivs.alg.LiveStatus;

/**
 * 活体检测回调
 */
public interface LiveCallback2 {
    void update(FaceQuality quality, LiveStatus liveStatus);

    void beginAction(Action action);

    void endAction(Action action, ActionStatus actionStatus);
}
