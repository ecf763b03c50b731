/*
 * Stand-in for the vendor's native liveness library, which can't be had here (see README).
 * Detection parameters, in the order LiveDetector passes them.
 */
package com.dravelin.live.vl.sdk;

public class THIDLiveParam {
    public int checkMaskWear;
    public int checkOcclusion;
    public int checkMouthClose;
    public int minFace;
    public int maxFace;
    public int leftPadding;
    public int topPadding;
    public int rightPadding;
    public int bottomPadding;

    public THIDLiveParam(int checkMaskWear, int checkOcclusion, int checkMouthClose, int minFace, int maxFace,
                         int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        this.checkMaskWear = checkMaskWear;
        this.checkOcclusion = checkOcclusion;
        this.checkMouthClose = checkMouthClose;
        this.minFace = minFace;
        this.maxFace = maxFace;
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.rightPadding = rightPadding;
        this.bottomPadding = bottomPadding;
    }
}
