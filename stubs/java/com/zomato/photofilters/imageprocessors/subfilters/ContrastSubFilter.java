// Stand-in for the zomato photofilters library: scales every channel's distance from mid-grey (1 = unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = SubFilter.rgb(p, ((p >> 16 & 0xFF) - 128) * contrast + 128,
                    ((p >> 8 & 0xFF) - 128) * contrast + 128, ((p & 0xFF) - 128) * contrast + 128);
        }
    }
}
