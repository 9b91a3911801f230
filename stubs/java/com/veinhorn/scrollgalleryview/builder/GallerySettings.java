// Stand-in for the veinhorn ScrollGalleryView library: the gallery's thumbnail size and zoom setting.
package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

public class GallerySettings {
    private int thumbnailSize = 100;
    private boolean zoomEnabled;

    /**
     * The FragmentManager argument is ignored in this stub, which builds its pages as plain views;
     * the library needs it to host the gallery's pages.
     */
    public static GallerySettingsBuilder from(FragmentManager fragmentManager) {
        return new GallerySettingsBuilder();
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public static class GallerySettingsBuilder {
        private final GallerySettings settings = new GallerySettings();

        public GallerySettingsBuilder thumbnailSize(int px) {
            settings.thumbnailSize = px;
            return this;
        }

        public GallerySettingsBuilder enableZoom(boolean enable) {
            settings.zoomEnabled = enable;
            return this;
        }

        public GallerySettings build() {
            return settings;
        }
    }
}
