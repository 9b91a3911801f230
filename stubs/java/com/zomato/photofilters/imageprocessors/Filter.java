// Stand-in for the zomato photofilters library: a list of sub-filters applied one after another to a bitmap.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Filters the bitmap itself when it is mutable ARGB_8888, otherwise a mutable copy, and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth(), height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) subFilter.process(pixels);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
