// Stand-in for the veinhorn ScrollGalleryView library: loads one item's full image and its thumbnail.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {
    interface SuccessCallback {
        void onSuccess();
    }

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);

    boolean isImage();
}
