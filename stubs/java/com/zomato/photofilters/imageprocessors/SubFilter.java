// Stand-in for the zomato photofilters library: one step of a Filter, applied in Java to the ARGB pixels.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the unpremultiplied ARGB pixels in place. */
    void process(int[] pixels);

    /** The pixel with its alpha kept and the given red, green and blue, each rounded into 0..255. */
    static int rgb(int pixel, float red, float green, float blue) {
        return (pixel & 0xFF000000) | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
