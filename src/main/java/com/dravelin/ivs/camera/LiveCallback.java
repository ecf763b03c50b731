package com.dravelin.ivs.camera;

import hookdetect.LiveCallback2;

/**
 * 检测界面的回调
 */
public interface LiveCallback extends LiveCallback2 {
}
