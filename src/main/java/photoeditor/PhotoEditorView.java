package photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The canvas. Child 0 is the source ImageView, the background image that fills the canvas; every
 * other child is a layer. The source is not a FrameLayout, so the layer list and the project saver
 * skip it, and a layer added at index 0 goes just above it, so no layer can go behind it.
 */
public class PhotoEditorView extends RelativeLayout {
    private final ImageView mImgSource;
    private int mWidth, mHeight;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImgSource = new ImageView(context);
        mImgSource.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImgSource, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return mImgSource;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != mImgSource && index == 0 && indexOfChild(mImgSource) == 0) index = 1;
        super.addView(child, index, params);
    }

    /**
     * Fixes the canvas to width x height pixels, whatever room the parent has. The activity fits
     * it to the screen by scaling the view, so getWidth()/getHeight() stay the design size.
     */
    public void initPhotoEditorWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Filters are applied to bitmaps by the app itself, so there is no filter surface: these keep
     * the source as it is.
     */
    void setFilterEffect(CustomEffect customEffect) {
    }

    void setFilterEffect(PhotoFilter filterType) {
    }

    /**
     * Hands over the (unfiltered) source bitmap, or null when the source holds no bitmap, on the UI
     * thread.
     */
    void saveFilter(final OnSaveBitmap onSaveBitmap) {
        Drawable drawable = mImgSource.getDrawable();
        final Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onSaveBitmap.onBitmapReady(source);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> onSaveBitmap.onBitmapReady(source));
        }
    }
}
