/*
 * Robolectric tests of LiveDetector's action flow on synthetic frames. The fixture detector skips
 * the licence check and posts its callbacks to the main looper, so each test pumps that looper
 * while pushing frames. The callback counts every update and records begin, end and good events as
 * strings, so their order can be asserted.
 */
package com.dravelin.ivs.alg;

import static com.dravelin.ivs.alg.EngineFixture.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hookdetect.LiveCallback2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveDetectorTest {
    /**
     * Each test gets a fresh detector, and it is released after the test.
     */
    private final LiveDetector detector = EngineFixture.detector();
    private final List<String> events = new ArrayList<>();
    private FaceQuality good;
    private int updates;

    /**
     * Only a Good status records an event and keeps its quality, which is where the signed image
     * is read from.
     */
    private final LiveCallback2 callback = new LiveCallback2() {
        @Override
        public void update(FaceQuality quality, LiveStatus liveStatus) {
            updates++;
            if (liveStatus == LiveStatus.Good) {
                good = quality;
                events.add("good");
            }
        }

        @Override
        public void beginAction(Action action) {
            events.add("begin " + action);
        }

        @Override
        public void endAction(Action action, ActionStatus actionStatus) {
            events.add("end " + action + " " + actionStatus);
        }
    };

    @After
    public void release() {
        detector.release();
    }

    /**
     * Pushes a still face, as the camera would, one frame at a time, until the callback has seen the
     * awaited event.
     */
    private void runUntil(String event) throws InterruptedException {
        // A 100 px face centred at (160,120) in a 320x240 frame, the same still frame every time.
        byte[] frame = EngineFixture.face(320, 240, 110, 70, 100);
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // Each frame waits until at least one more update arrives, so frames are never pushed
            // faster than the detector answers; the 10 s deadline bounds both loops.
            int seen = updates;
            detector.pushFrame(frame, 320, 240, 0, ImageFormat.NV21, false);
            while (updates == seen && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                // Callbacks are posted to the main looper, so idling it is what delivers them to
                // this thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void startActionsRules() {
        // Each list must be refused with LiveException: one starting with Idle, a lone Nod, and
        // Still followed by Nod; every list the other tests accept ends in Still.
        List<List<ActionConfig>> broken = Arrays.asList(
                Arrays.asList(action(Action.Idle, 1000, 0), action(Action.Still, 1000, 0)),
                Arrays.asList(action(Action.Nod, 1000, 0)),
                Arrays.asList(action(Action.Still, 1000, 0), action(Action.Nod, 1000, 0)));
        for (List<ActionConfig> actions : broken) {
            try {
                detector.startActions(new ArrayList<>(actions), callback);
                fail("accepted " + actions.size() + " actions ending in " + actions.get(actions.size() - 1).action);
            } catch (LiveException expected) {
            }
        }
    }

    @Test
    public void actionNotDoneInTimeEndsWithTimeout() throws Exception {
        // A 300 ms Nod cannot pass on a still face, so the first two events must be its begin and
        // a Timeout end.
        detector.startActions(new ArrayList<>(Arrays.asList(
                action(Action.Nod, 300, 0), action(Action.Still, 5000, 0))), callback);
        runUntil("end Nod Timeout");
        assertEquals(Arrays.asList("begin Nod", "end Nod Timeout"), events.subList(0, 2));
    }

    @Test
    public void passWritesLiveJpegToSaveFolder() throws Exception {
        File folder = Files.createTempDirectory("live").toFile();
        // Points the private save folder at a new temporary directory, so exactly one file can be
        // counted.
        ReflectionHelpers.setField(detector, "saveFolder", folder.getPath());
        detector.startActions(new ArrayList<>(Arrays.asList(action(Action.Still, 5000, 0))), callback);
        runUntil("good");
        assertTrue(events.toString(), events.contains("end Still Pass"));
        assertNotNull(good.signImage);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void framesOfChangingSizeKeepTheDetectThreadRunning() throws Exception {
        // A 60 s timeout and preparation keep the action pending throughout, so only frame
        // handling is exercised.
        detector.startActions(new ArrayList<>(Arrays.asList(action(Action.Still, 60000, 60000))), callback);
        Thread detectThread = ReflectionHelpers.getField(detector, "detectThread");
        // NV21 lengths alternate between 115200 and 1152 bytes, so the frame size changes on every
        // push for up to 2 s.
        byte[] large = EngineFixture.face(320, 240, 110, 70, 100);
        byte[] small = EngineFixture.face(32, 24, 11, 7, 10);
        long end = System.currentTimeMillis() + 2000;
        for (int i = 0; detectThread.isAlive() && System.currentTimeMillis() < end; i++) {
            if (i % 2 == 0) {
                detector.pushFrame(large, 320, 240, 0, ImageFormat.NV21, false);
            } else {
                detector.pushFrame(small, 32, 24, 0, ImageFormat.NV21, false);
            }
        }
        // The detect thread must survive every change of size.
        assertTrue(detectThread.isAlive());
    }
}
