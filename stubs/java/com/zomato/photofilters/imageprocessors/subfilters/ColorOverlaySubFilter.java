// Stand-in for the zomato photofilters library: tints every pixel by adding depth times each colour weight (0..1) to its channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.red = depth * red;
        this.green = depth * green;
        this.blue = depth * blue;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = SubFilter.rgb(p, (p >> 16 & 0xFF) + red, (p >> 8 & 0xFF) + green, (p & 0xFF) + blue);
        }
    }
}
