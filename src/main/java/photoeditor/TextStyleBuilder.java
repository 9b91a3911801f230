package photoeditor;

import android.graphics.Typeface;
import android.widget.TextView;

import ir.privolor.logomaker.R;

import java.io.File;

/**
 * Collects a text style and applies only what was set. The colours and the font path are also
 * written to the text view's tags (R.integer.tag_colors1/2 as decimal strings, tag_typeface as
 * the path), where the editor reads them back.
 */
public class TextStyleBuilder {
    private Integer[] colors;
    private Integer gravity;
    private String typefacePath;

    /**
     * A gradient pair {start, end}; null leaves the colours as they are.
     */
    public TextStyleBuilder withTextColor(Integer[] colors) {
        this.colors = colors;
        return this;
    }

    public TextStyleBuilder withGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * A font file path. A missing file keeps the current typeface but is still recorded in the tag.
     */
    public TextStyleBuilder withTextTypeFace(String typefacePath) {
        this.typefacePath = typefacePath;
        return this;
    }

    public void applyStyle(TextView textView) {
        if (gravity != null) {
            textView.setGravity(gravity);
        }
        if (typefacePath != null) {
            if (new File(typefacePath).exists()) {
                textView.setTypeface(Typeface.createFromFile(typefacePath));
            }
            textView.setTag(R.integer.tag_typeface, typefacePath);
        }
        if (colors != null && colors.length >= 2) {
            toGradiant.setGradiant(textView, colors);
            textView.setTag(R.integer.tag_colors1, "" + colors[0]);
            textView.setTag(R.integer.tag_colors2, "" + colors[1]);
        }
    }
}
