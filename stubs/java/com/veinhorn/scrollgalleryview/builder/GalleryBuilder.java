// Stand-in for the veinhorn ScrollGalleryView library: collects the settings and items, then fills the gallery view.
package com.veinhorn.scrollgalleryview.builder;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

public class GalleryBuilder {
    private final ScrollGalleryView view;
    private final List<MediaInfo> media = new ArrayList<>();
    private GallerySettings settings = new GallerySettings();

    public GalleryBuilder(ScrollGalleryView view) {
        this.view = view;
    }

    public GalleryBuilder settings(GallerySettings settings) {
        this.settings = settings;
        return this;
    }

    public GalleryBuilder add(MediaInfo info) {
        media.add(info);
        return this;
    }

    public ScrollGalleryView build() {
        view.setup(settings, media);
        return view;
    }
}
