package photoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * How PhotoEditor saves the canvas. By default nothing is cleared, no margins are removed and the
 * background is transparent.
 */
public class SaveSettings {
    private final boolean isClearViewsEnabled;
    private final boolean isRmvMarginsEnabled;
    private final int backgroundColor;
    private final Bitmap.CompressFormat compressFormat;

    private SaveSettings(Builder builder) {
        this.isClearViewsEnabled = builder.isClearViewsEnabled;
        this.isRmvMarginsEnabled = builder.isRmvMarginsEnabled;
        this.backgroundColor = builder.backgroundColor;
        this.compressFormat = builder.compressFormat;
    }

    boolean isClearViewsEnabled() {
        return isClearViewsEnabled;
    }

    boolean isRmvMarginsEnabled() {
        return isRmvMarginsEnabled;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    public static class Builder {
        private boolean isClearViewsEnabled = false;
        private boolean isRmvMarginsEnabled = false;
        private int backgroundColor = Color.TRANSPARENT;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.isClearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setRmvMarginsEnabled(boolean rmvMarginsEnabled) {
            this.isRmvMarginsEnabled = rmvMarginsEnabled;
            return this;
        }

        /**
         * Drawn behind the layers, and the colour that removed margins are made of.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Only stored: PhotoEditor.saveAsFile takes the format as its own argument.
         */
        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
