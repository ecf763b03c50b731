/*
 * Converts an NV21 camera frame to packed 8-bit RGB in a single pass. Each pixel is written
 * straight to its rotated and mirrored position, so no intermediate image is needed.
 */
package com.dravelin.ivs.alg;

/**
 * 图像格式转换
 */
public class ImageTranslator {
    /**
     * NV21转RGB(每像素3字节, BT.601)，顺时针旋转rotation度，mirrored时左右翻转
     * 旋转90或270度时，结果宽为height、高为width
     */
    public static void yuv2rgb(byte[] nv21, byte[] rgb, int width, int height, int rotation, boolean mirrored) {
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        // frameSize is the length of the Y plane; the interleaved V/U bytes start there, one pair
        // for each 2x2 block of pixels.
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Subtracting 16 and 128 moves studio-range Y and centred chroma to zero; each
                // constant below is a BT.601 factor times 1024, undone by the right shift.
                // Example: Y 81, V 240, U 90 gives R 254, G 0, B 0.
                int yy = (nv21[y * width + x] & 0xff) - 16;
                // (x & ~1) rounds x down to an even number, so both pixels of a pair read the same
                // V and then U.
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                if (yy < 0) yy = 0;
                int r = clamp((1192 * yy + 1634 * v) >> 10);
                int g = clamp((1192 * yy - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * yy + 2066 * u) >> 10);
                int ox;
                int oy;
                // Any rotation other than 90, 180 or 270 leaves the pixel where it is.
                if (rotation == 90) {
                    ox = height - 1 - y;
                    oy = x;
                } else if (rotation == 180) {
                    ox = width - 1 - x;
                    oy = height - 1 - y;
                } else if (rotation == 270) {
                    ox = y;
                    oy = width - 1 - x;
                } else {
                    ox = x;
                    oy = y;
                }
                // Mirroring is applied after rotation, across the output width.
                if (mirrored) {
                    ox = outWidth - 1 - ox;
                }
                // Three bytes per pixel; rgb must hold width*height*3 bytes whichever rotation is
                // used.
                int out = (oy * outWidth + ox) * 3;
                rgb[out] = (byte) r;
                rgb[out + 1] = (byte) g;
                rgb[out + 2] = (byte) b;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
