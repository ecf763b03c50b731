/*
 * Face size limits, edge padding and check switches, which LiveCamera.setLiveConfig passes to the
 * detector's applyConfig.
 */
package com.dravelin.ivs.alg;

/**
 * 活体检测参数
 */
public class LiveConfig {
    public int minFaceSize;
    public int maxFaceSize;
    public int leftPadding;
    public int rightPadding;
    public int topPadding;
    public int bottomPadding;
    public boolean checkMaskWear;
    public boolean checkOcclusion;
    public boolean checkMouthClose;
}
