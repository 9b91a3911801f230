// Stand-in for the veinhorn ScrollGalleryView library: one gallery item and the loader that fetches it.
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {
    private MediaLoader loader;

    public MediaInfo() {
    }

    public MediaInfo setLoader(MediaLoader loader) {
        this.loader = loader;
        return this;
    }

    public MediaLoader getLoader() {
        return loader;
    }
}
