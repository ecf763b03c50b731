package com.dravelin.ivs.alg;

import android.graphics.Bitmap;

/**
 * 人脸质量
 */
public class FaceQuality {
    public FaceType faceType;        //人脸类型
    public int faceNum;    //人脸数
    public float x;         //人脸矩形的x坐标
    public float y;         //人脸矩形的y坐标
    public float width;    //人脸矩形的宽度
    public float height;    //人脸矩形的高度
    /**
     * Null when no face was detected or the bitmap could not be built.
     */
    public Bitmap faceImage;
    //活体通过后的结果，为DESede加密后的Base64字符串
    public String signImage;
}
