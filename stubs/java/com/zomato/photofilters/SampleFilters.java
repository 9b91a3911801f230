// Stand-in for the zomato photofilters library: its ready-made filters, each a fresh Filter.
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

public class SampleFilters {
    /**
     * Every sample filter here is built only from brightness, contrast, saturation and overlay
     * steps, while the library's sample filters use tone curves, so their looks only roughly
     * match.
     */
    private static Filter of(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) filter.addSubFilter(subFilter);
        return filter;
    }

    /** Vivid and warm-pink. */
    public static Filter getAweStruckVibeFilter() {
        return of(new SaturationSubfilter(1.4f), new ContrastSubFilter(1.15f), new ColorOverlaySubFilter(40, 0.6f, 0.1f, 0.4f));
    }

    /** Crisp, a little darker and cool. */
    public static Filter getStarLitFilter() {
        return of(new ContrastSubFilter(1.35f), new BrightnessSubFilter(-15), new ColorOverlaySubFilter(30, 0.1f, 0.2f, 0.6f));
    }

    /** Strongly blue. */
    public static Filter getBlueMessFilter() {
        return of(new SaturationSubfilter(0.8f), new BrightnessSubFilter(10), new ColorOverlaySubFilter(70, 0f, 0.2f, 1f));
    }

    /** Lime green-yellow. */
    public static Filter getLimeStutterFilter() {
        return of(new ContrastSubFilter(1.1f), new ColorOverlaySubFilter(60, 0.5f, 1f, 0f));
    }

    /** Dark, muted and violet-blue. */
    public static Filter getNightWhisperFilter() {
        return of(new BrightnessSubFilter(-40), new SaturationSubfilter(0.6f), new ContrastSubFilter(1.2f), new ColorOverlaySubFilter(35, 0.3f, 0.1f, 0.7f));
    }
}
