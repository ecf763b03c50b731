package com.dravelin.ivs.alg;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

/**
 * A detector behind the licence check, as NOTES.md describes it, and camera frames for it.
 */
public class EngineFixture {
    public static LiveDetector detector() {
        LiveDetector detector = new LiveDetector() {};
        // Marks the detector initialised and gives it a main-looper handler, so its callbacks run
        // only when a test idles that looper.
        ReflectionHelpers.setField(detector, "initialized", true);
        ReflectionHelpers.setField(detector, "handler", new Handler(Looper.getMainLooper(), detector));
        // Applied with null, so tests run on the detector's own defaults.
        detector.applyConfig(null);
        return detector;
    }

    /** An NV21 frame: a bright square face of the given size at (x, y) on a dark ground. */
    public static byte[] face(int width, int height, int x, int y, int size) {
        // NV21 size: 320x240 gives 76800 Y bytes plus 38400 chroma, 115200 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Y 16 is black and chroma 128 is neutral, so the ground is plain black.
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int row = y; row < y + size; row++) {
            // No bounds check: x + size and y + size must fit inside the frame.
            Arrays.fill(nv21, row * width + x, row * width + x + size, (byte) 235);
        }
        return nv21;
    }

    public static ActionConfig action(Action action, int timeout, int prepare) {
        ActionConfig config = new ActionConfig();
        config.action = action;
        config.actionTimeout = timeout;
        config.prepareInterval = prepare;
        return config;
    }
}
