/*
 * Stand-in for the vendor's native liveness library, which can't be had here (see README).
 * The result of one frame, as LiveDetector reads it.
 */
package com.dravelin.live.vl.sdk;

import com.sun.jna.Pointer;

public class THIDFaceLiveResult {
    public int liveState;           //0 checking, 1 or 2 live, 3 not sure
    public boolean actionIsPass;
    public Pointer data;            //RGB image of the live frame
    public int width;
    public int height;
    public float liveScore;
    public FaceInspector faceInspector = new FaceInspector();

    public static class FaceInspector {
        public int faceType;
        public int faceNum;
        public FaceRect faceRect = new FaceRect();
    }

    public static class FaceRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
