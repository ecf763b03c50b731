/*
 * One step of a detection run's action list, with its timings in milliseconds.
 */
package com.dravelin.ivs.alg;

/**
 * 动作配置
 */
public class ActionConfig {
    public Action action;
    public int actionTimeout;       //动作超时时间(ms)
    public int prepareInterval;     //动作开始前的准备时间(ms)
}
