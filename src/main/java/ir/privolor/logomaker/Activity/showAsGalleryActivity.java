/*
 * Shows a swipeable, zoomable gallery of the image paths passed in the launching Intent, with each
 * path loaded through its own GlideLoader, and opens it at a chosen index.
 */
package ir.privolor.logomaker.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import ir.privolor.logomaker.Obj_Adapter.GlideLoader;
import ir.privolor.logomaker.R;

public class showAsGalleryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_as_gallery);


        // Thumbnails are 200 in size and zoom is on; the gallery's pages are hosted by the support
        // fragment manager.
        GalleryBuilder builder = ScrollGalleryView.from(findViewById(R.id.scroll_gallery_view))
                .settings(
                        GallerySettings.from(getSupportFragmentManager())
                                .thumbnailSize(200)
                                .enableZoom(true)
                                .build()
                );
        // The Intent must carry the "imgs" string list, because getStringArrayListExtra returns
        // null when the extra is absent.
        for (String path :
                getIntent().getStringArrayListExtra("imgs")) {
            builder.add(new MediaInfo().setLoader(new GlideLoader(path)));

        }
        // The index is set only after build, once every item is added; a missing "curr" reads as
        // 0, which opens the first image.
        builder.build().setCurrentItem(getIntent().getExtras().getInt("curr"));
    }
}
