package photoeditor;

import android.graphics.Bitmap;

/**
 * Result of PhotoEditorView.saveFilter and PhotoEditor.saveAsBitmap, delivered on the UI thread.
 */
public interface OnSaveBitmap {
    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
