package com.dravelin.ivs.alg;

/**
 * 活体动作，序号即SDK的动作编码
 */
public enum Action {
    /**
     * Ordinals are SDK codes, so append new actions only; reordering shifts every later code.
     */
    Idle,       //空动作
    Still,      //保持不动
    Nod,        //点头
    Shake,      //摇头
    Blink,      //眨眼
    OpenMouth,  //张嘴
}
