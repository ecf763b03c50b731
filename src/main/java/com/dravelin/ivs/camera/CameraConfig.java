/*
 * Camera choice and preview size; LiveCamera.startLive parses camId as an integer.
 */
package com.dravelin.ivs.camera;

/**
 * 相机参数
 */
public class CameraConfig {
    public String camId;        //"0"后置, "1"前置
    public int previewWidth;
    public int previewHeight;
}
