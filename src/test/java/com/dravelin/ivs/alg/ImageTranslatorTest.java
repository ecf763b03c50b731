/*
 * Checks ImageTranslator's colour maths and pixel placement on a 4x2 NV21 frame whose expected
 * pixels are traced by hand.
 */
package com.dravelin.ivs.alg;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageTranslatorTest {
    /**
     * Y 81 with V 240 and U 90 gives R = (1192*65 + 1634*112) >> 10 = 254, while G and B clamp to
     * 0; Y 235 with neutral chroma gives 254 in every channel.
     */
    private static final int[] RED = {254, 0, 0};
    private static final int[] WHITE = {254, 254, 254};

    /** A 4x2 NV21 frame: the left half red, the right half black but for a white top-right pixel. */
    private static byte[] frame() {
        // Eight Y bytes row by row, then one V,U pair per 2x2 block: 240,90 for the left half and
        // 128,128 for the right.
        return new byte[]{
                81, 81, 16, (byte) 235,
                81, 81, 16, 16,
                (byte) 240, 90, (byte) 128, (byte) 128};
    }

    private static int[] pixel(byte[] rgb, int width, int x, int y) {
        int i = (y * width + x) * 3;
        return new int[]{rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff};
    }

    private static byte[] translate(int rotation, boolean mirrored) {
        // 24 bytes fit every rotation, since 2x4 and 4x2 hold the same number of pixels.
        byte[] rgb = new byte[4 * 2 * 3];
        ImageTranslator.yuv2rgb(frame(), rgb, 4, 2, rotation, mirrored);
        return rgb;
    }

    @Test
    public void convertsColoursBt601() {
        byte[] rgb = translate(0, false);
        assertArrayEquals(RED, pixel(rgb, 4, 1, 1));
        assertArrayEquals(WHITE, pixel(rgb, 4, 3, 0));
        assertArrayEquals(new int[]{0, 0, 0}, pixel(rgb, 4, 2, 1));
    }

    @Test
    public void rotatesClockwiseSwappingSidesFor90And270() {
        byte[] rgb = translate(90, false);      //2 wide, 4 high
        // At 90 degrees the input (3,0) lands at (height-1-y, x) = (1,3); at 270 at (y, width-1-x)
        // = (0,0); at 180 at (0,1).
        assertArrayEquals(WHITE, pixel(rgb, 2, 1, 3));
        assertArrayEquals(RED, pixel(rgb, 2, 0, 0));
        rgb = translate(270, false);
        assertArrayEquals(WHITE, pixel(rgb, 2, 0, 0));
        assertArrayEquals(RED, pixel(rgb, 2, 1, 3));
        rgb = translate(180, false);
        assertArrayEquals(WHITE, pixel(rgb, 4, 0, 1));
    }

    @Test
    public void mirroringFlipsLeftToRight() {
        // At 90 degrees with mirroring, (1,3) flips across the 2-pixel width to (0,3).
        assertArrayEquals(WHITE, pixel(translate(0, true), 4, 0, 0));
        assertArrayEquals(WHITE, pixel(translate(90, true), 2, 0, 3));
    }
}
