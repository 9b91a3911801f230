package ir.privolor.logomaker.filters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

/**
 * The app's own filter presets for FilterViewAdapter. Every getter builds a new Filter, so each
 * result can be used on its own.
 */
public class OtherFilter {

    private static Filter of(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) filter.addSubFilter(subFilter);
        return filter;
    }

    // red-orange and contrasty
    public static Filter getMarsFilter() {
        return of(new ContrastSubFilter(1.3f), new SaturationSubfilter(1.2f), new ColorOverlaySubFilter(50, 0.9f, 0.3f, 0f));
    }

    // soft, faded and warm
    public static Filter getSierraFilter() {
        return of(new ContrastSubFilter(0.8f), new BrightnessSubFilter(15), new ColorOverlaySubFilter(25, 0.6f, 0.4f, 0.1f));
    }

    // leafy green
    public static Filter getAmazonFilter() {
        return of(new SaturationSubfilter(1.2f), new ColorOverlaySubFilter(45, 0f, 0.8f, 0.2f));
    }

    // bright golden glow
    public static Filter getRiseFilter() {
        return of(new BrightnessSubFilter(25), new ContrastSubFilter(0.9f), new ColorOverlaySubFilter(30, 0.7f, 0.5f, 0f));
    }

    // light pastel
    public static Filter getAprilFilter() {
        return of(new BrightnessSubFilter(30), new SaturationSubfilter(0.7f), new ColorOverlaySubFilter(20, 0.6f, 0.3f, 0.5f));
    }

    // cool and crisp
    public static Filter getHaanFilter() {
        return of(new ContrastSubFilter(1.2f), new ColorOverlaySubFilter(25, 0f, 0.4f, 0.5f));
    }

    // old sepia photo
    public static Filter getOldManFilter() {
        return of(new SaturationSubfilter(0f), new ContrastSubFilter(0.9f), new ColorOverlaySubFilter(50, 0.8f, 0.5f, 0.1f));
    }

    // strong contrast and colour with a cool tint
    public static Filter getClarendonFilter() {
        return of(new ContrastSubFilter(1.4f), new SaturationSubfilter(1.35f), new ColorOverlaySubFilter(15, 0f, 0.2f, 0.5f));
    }

    // plain black and white
    public static Filter getAdeleFilter() {
        return of(new SaturationSubfilter(0f));
    }

    // washed out and hard
    public static Filter getCruzFilter() {
        return of(new SaturationSubfilter(0.4f), new ContrastSubFilter(1.5f), new BrightnessSubFilter(10));
    }

    // cold city grey-blue
    public static Filter getMetropolisFilter() {
        return of(new SaturationSubfilter(0.3f), new ContrastSubFilter(1.25f), new ColorOverlaySubFilter(35, 0.1f, 0.3f, 0.7f));
    }

    // dark high-contrast black and white
    public static Filter getAudreyFilter() {
        return of(new SaturationSubfilter(0f), new ContrastSubFilter(1.6f), new BrightnessSubFilter(-20));
    }
}
