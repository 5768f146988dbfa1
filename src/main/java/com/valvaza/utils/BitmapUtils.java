package com.valvaza.utils;

public class BitmapUtils {

    private BitmapUtils() {
        // Util class
    }

    /**
     * Largest power of two not above 1 / scale, so decoding never ends up smaller than the
     * scaled size. For example 0.4 gives 2, 0.25 gives 4 and 1.0 gives 1.
     */
    public static int computeSampleSizeLarger(float scale) {
        int sampleSize = 1;
        while (sampleSize * 2 * scale <= 1) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
