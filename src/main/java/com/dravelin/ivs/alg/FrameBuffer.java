/*
 * Holds a private copy of the latest camera frame and its layout, reusing one byte array for as
 * long as frame sizes stay the same.
 */
package com.dravelin.ivs.alg;

/**
 * 最新一帧相机图像；写入与读取都由调用方持有本对象的锁
 */
public class FrameBuffer {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
    public int format;
    public boolean mirrored;

    public void pushFrame(byte[] frame, int width, int height, int rotation, int format, boolean mirrored) {
        // A frame of a new length, such as 115200 bytes after 1152, gets a fresh array; frame must
        // not be null.
        if (buffer == null || buffer.length != frame.length) {
            buffer = new byte[frame.length];
        }
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
        this.mirrored = mirrored;
    }
}
