package com.dravelin.ivs.alg;

/**
 * 人脸类型，序号即SDK的人脸类型编码
 */
public enum FaceType {
    /**
     * Ordinals are SDK codes, so NULL must stay at 0 and new types go at the end.
     */
    HS_FACE_TYPE_NULL,              //无人脸
    HS_FACE_TYPE_VALID,             //有效人脸
    HS_FACE_TYPE_CLOSE,             //人脸太近
    HS_FACE_TYPE_FAR,               //人脸太远
    HS_FACE_TYPE_OUTSIDE,           //人脸超出边界
    HS_FACE_TYPE_YAW,               //左右偏转
    HS_FACE_TYPE_PITCH,             //上下偏转
    HS_FACE_TYPE_ROLL,              //平面旋转
    HS_FACE_TYPE_BLUR,              //模糊
    HS_FACE_TYPE_LIGHT,             //光线异常
    HS_FACE_TYPE_MASK,              //戴口罩
    HS_FACE_TYPE_EYE_OCCLUSION,     //眼睛遮挡
    HS_FACE_TYPE_MOUTH_OCCLUSION,   //嘴巴遮挡
    HS_FACE_TYPE_NOSE_OCCLUSION,    //鼻子遮挡
    /**
     * The detection screen ends with error code 7 for this type.
     */
    HS_FACE_TYPE_DISCONTINUOUS,     //人脸不连续
}
