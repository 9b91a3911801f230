package photoeditor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Paints a colour pair {start, end} as a left-to-right linear gradient. Equal colours give a solid
 * colour, and a pair holding -1565 ("no colour") brings back the original colours.
 */
public class toGradiant {
    private static final int NO_COLOR = -1565;
    private static final Map<TextView, TextGradiant> texts = new WeakHashMap<>();

    /**
     * An image keeps its shape (its alpha) and takes the colours: a solid colour as a colour
     * filter, a gradient as a tinted copy of the image that remembers the original. A view with no
     * sized image of its own (a swatch or a preview) shows the gradient itself.
     */
    public static void setGradiant(ImageView view, Integer[] colors) {
        if (colors == null || colors.length < 2) return;
        Drawable drawable = view.getDrawable();
        Drawable original = drawable instanceof Tinted ? ((Tinted) drawable).original : drawable;
        view.clearColorFilter();
        if (original != drawable) view.setImageDrawable(original);
        if (colors[0] == NO_COLOR || colors[1] == NO_COLOR) return;

        if (original == null || original instanceof GradientDrawable || original.getIntrinsicWidth() <= 0 || original.getIntrinsicHeight() <= 0) {
            GradientDrawable gradient = original instanceof GradientDrawable ? (GradientDrawable) original.mutate() : new GradientDrawable();
            gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradient.setColors(new int[]{colors[0], colors[1]});
            view.setImageDrawable(gradient);
            view.invalidate();
        } else if (colors[0].equals(colors[1])) {
            view.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
        } else {
            int w = original.getIntrinsicWidth(), h = original.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect bounds = original.copyBounds();
            original.setBounds(0, 0, w, h);
            original.draw(canvas);
            original.setBounds(bounds);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, w, 0, colors[0], colors[1], Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawRect(0, 0, w, h, paint);
            view.setImageDrawable(new Tinted(view.getResources(), bitmap, original));
        }
    }

    /**
     * The text colour becomes the start colour and the text paint gets the gradient, which is
     * stretched again whenever the view's width changes.
     */
    public static void setGradiant(TextView view, Integer[] colors) {
        if (colors == null || colors.length < 2) return;
        TextGradiant gradiant = texts.get(view);
        if (gradiant == null) {
            gradiant = new TextGradiant();
            texts.put(view, gradiant);
            view.addOnLayoutChangeListener(gradiant);
        }
        boolean clear = colors[0] == NO_COLOR || colors[1] == NO_COLOR;
        gradiant.colors = clear || colors[0].equals(colors[1]) ? null : colors;
        if (!clear) view.setTextColor(colors[0]);
        gradiant.apply(view);
    }

    private static class Tinted extends BitmapDrawable {
        final Drawable original;

        Tinted(Resources res, Bitmap bitmap, Drawable original) {
            super(res, bitmap);
            this.original = original;
        }
    }

    private static class TextGradiant implements View.OnLayoutChangeListener {
        Integer[] colors;

        void apply(TextView view) {
            Shader shader = null;
            if (colors != null) {
                // Text is drawn inside the padding; before the first layout the text's own width is
                // used.
                float w = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
                if (w <= 0) w = view.getPaint().measureText(view.getText().toString());
                shader = new LinearGradient(0, 0, Math.max(w, 1), 0, colors[0], colors[1], Shader.TileMode.CLAMP);
            }
            view.getPaint().setShader(shader);
            view.invalidate();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (colors != null && right - left != oldRight - oldLeft) apply((TextView) v);
        }
    }
}
