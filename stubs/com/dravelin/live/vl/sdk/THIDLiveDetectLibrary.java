/*
 * Stand-in for the vendor's native liveness library, which can't be had here (see README).
 * It refuses every licence. Its detection is plain: a pixel is face when bright (mean of R, G, B
 * over 128), a face is a run of columns holding face pixels, and actions are read from how the
 * face box moves between frames.
 */
package com.dravelin.live.vl.sdk;

import com.sun.jna.Memory;
import com.sun.jna.ptr.IntByReference;

public class THIDLiveDetectLibrary {
    public static final THIDLiveDetectLibrary INSTANCE = new THIDLiveDetectLibrary();

    /** Returned by init: no licence can be verified here. */
    public static final int LICENSE_INVALID = -2;

    private THIDLiveParam param;
    private int[] lastBox;      //x, y, width, height of the last frame's face

    public int init(String modelPath, String license, String platform, int version, String logPath) {
        return LICENSE_INVALID;
    }

    public void checkLicExpire(String license, IntByReference expire) {
        expire.setValue(0);
    }

    public synchronized void setLiveParam(THIDLiveParam param) {
        this.param = param;
    }

    public synchronized void reset() {
        lastBox = null;
    }

    public synchronized void uninit() {
        param = null;
        lastBox = null;
    }

    public synchronized int liveDetectFrame(byte[] rgb, int width, int height, int action, THIDFaceLiveResult result) {
        boolean[] column = new boolean[width];
        int left = width, top = height, right = -1, bottom = -1, facePixels = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 3;
                if ((rgb[i] & 0xff) + (rgb[i + 1] & 0xff) + (rgb[i + 2] & 0xff) > 3 * 128) {
                    column[x] = true;
                    facePixels++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        int faceNum = 0;
        for (int x = 0; x < width; x++) {
            if (column[x] && (x == 0 || !column[x - 1])) {
                faceNum++;
            }
        }
        THIDFaceLiveResult.FaceInspector face = result.faceInspector;
        face.faceNum = faceNum;
        result.liveState = 0;
        result.actionIsPass = false;
        if (faceNum == 0) {
            face.faceType = 0;
            lastBox = null;
            if (action == 6) {
                result.liveState = 3;
            }
            return 0;
        }
        int[] box = {left, top, right - left + 1, bottom - top + 1};
        face.faceRect.x = box[0];
        face.faceRect.y = box[1];
        face.faceRect.width = box[2];
        face.faceRect.height = box[3];
        int dx = 0, dy = 0, dh = 0;
        if (lastBox != null) {
            dx = (box[0] * 2 + box[2]) / 2 - (lastBox[0] * 2 + lastBox[2]) / 2;
            dy = (box[1] * 2 + box[3]) / 2 - (lastBox[1] * 2 + lastBox[3]) / 2;
            dh = box[3] - lastBox[3];
        }
        if (param != null && box[2] < param.minFace) {
            face.faceType = 3;
        } else if (param != null && box[2] > param.maxFace) {
            face.faceType = 2;
        } else if (param != null && (box[0] < param.leftPadding || box[1] < param.topPadding
                || box[0] + box[2] > width - param.rightPadding || box[1] + box[3] > height - param.bottomPadding)) {
            face.faceType = 4;
        } else if (lastBox != null && Math.max(Math.abs(dx), Math.abs(dy)) > box[2]) {
            face.faceType = 14;
        } else {
            face.faceType = 1;
        }
        if (face.faceType == 1 && lastBox != null) {
            if (action == 1) {
                result.actionIsPass = Math.abs(dx) <= 2 && Math.abs(dy) <= 2;
            } else if (action == 2) {
                result.actionIsPass = Math.abs(dy) >= 10;
            } else if (action == 3) {
                result.actionIsPass = Math.abs(dx) >= 10;
            } else if (action == 4 || action == 5) {
                result.actionIsPass = Math.abs(dh) >= 10;
            }
        }
        lastBox = box;
        if (action == 6 && face.faceType == 1) {
            result.liveState = 1;
            result.data = new Memory(rgb.length);
            result.data.write(0, rgb, 0, rgb.length);
            result.width = width;
            result.height = height;
            result.liveScore = (float) facePixels / (box[2] * box[3]);
        }
        return 0;
    }
}
