package com.dravelin.ivs.alg;

/**
 * 动作状态
 */
public enum ActionStatus {
    /**
     * Wait comes before an outcome; Pass and Timeout are the two ways an action ends.
     */
    Wait,       //等待执行
    Pass,       //动作通过
    Timeout,    //动作超时
}
