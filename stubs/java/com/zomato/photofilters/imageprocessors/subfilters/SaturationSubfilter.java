// Stand-in for the zomato photofilters library: moves every pixel away from (level > 1) or towards (level < 1) its grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = SubFilter.rgb(p, grey + (r - grey) * level, grey + (g - grey) * level, grey + (b - grey) * level);
        }
    }
}
