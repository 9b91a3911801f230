/*
 * Supplies images to a ScrollGalleryView gallery by loading one fixed URL with Glide, full size
 * into the main view and again as a thumbnail. The URL and thumbnail options are set at
 * construction, so each instance serves exactly one picture. Both loads call the gallery's success
 * callback only when a drawable arrives; a failed load never calls it.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import ir.privolor.logomaker.R;

public class GlideLoader implements MediaLoader {

    private String url;
    /**
     * Thumbnail-only options with a placeholder shown while loading; the three-argument
     * constructor also makes Glide decode the thumbnail at width by height pixels instead of the
     * source size.
     */
    private RequestOptions requestOptions;
    private int width, height;

    public GlideLoader(String url) {
        this.url = url;
        this.requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder_image);
    }

    public GlideLoader(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder_image)
                .override(width, height);
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, MediaLoader.SuccessCallback callback) {

        RequestOptions options = new RequestOptions();
        // Both listener methods return false, which leaves Glide to put the drawable or error
        // state into the view itself; the listener only adds the success signal to the gallery.
        Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess();
                        return false;
                    }

                })
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {

        // Applied to this request alone: the activity's default options would pass them on to the full-size loads.
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess();
                        return false;
                    }

                })
                .into(thumbnailView);
    }

    @Override
    public boolean isImage() {
        // Always true, so the gallery treats every item from this loader as a still image.
        return true;
    }
}
