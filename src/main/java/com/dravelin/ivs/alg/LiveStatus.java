package com.dravelin.ivs.alg;

/**
 * 活体检测状态
 */
public enum LiveStatus {
    /**
     * Order matters: ordinals travel in Message.arg1 and toLiveStatus maps them back.
     */
    None,
    Check,      //活体检测中
    Good,       //活体检测成功
    NotSure,    //活体结果不确定
}
