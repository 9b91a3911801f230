/*
 * Snapshots one layer view for undo and redo and puts it back later. setViewInfo records position,
 * rotation, scale, alpha and gradient colors, and GoView writes them back. setTextInfo records a
 * curved text view's text, size, gravity, curve and typeface path, and GoText reapplies them. Each
 * recording method also sets type to the kind of snapshot held. Colors and text come from the
 * first child when the view is a FrameLayout.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.privolor.logomaker.CurveTextView;
import ir.privolor.logomaker.R;

import java.io.File;

import photoeditor.BrushDrawingView;
import photoeditor.TextStyleBuilder;
import photoeditor.toGradiant;

public class obj_undoRedo {
    /**
     * Marked transient so serializers that honor the modifier skip the live view; it has to be set
     * before any restore, since GoView and GoText use it directly.
     */
    public transient View view;
    public float alpha;
    public float x, y;
    public float scaleX, scaleY;
    public float rotateX, rotateY;
    public float rotate;
    public int type;

    public final static int TYPE_RMV_VEIW = -1;
    /**
     * Equals 1, the negation of TYPE_RMV_VEIW.
     */
    public final static int TYPE_ADD_VIEW = TYPE_RMV_VEIW * -1;
    public final static int TYPE_VIEW_INFO = 2;
    public final static int TYPE_TXT_INFO = 3;

    private String txt_txt, txt_typefacepath;
    private float txt_size;
    private int txt_gravity;
    private boolean txt_is_curve;
    private Path.Direction txt_curveType;
    private Integer[] colors;

    /**
     * The given type holds only until setViewInfo or setTextInfo overwrites it.
     */
    public obj_undoRedo(View view, int type) {
        this.view = view;
        this.type = type;
    }

    public obj_undoRedo(View view) {
        this.view = view;
    }

    public obj_undoRedo setViewInfo() {
        this.type = TYPE_VIEW_INFO;
        x = view.getX();
        y = view.getY();
        rotate = view.getRotation();
        rotateX = view.getRotationX();
        rotateY = view.getRotationY();
        scaleX = view.getScaleX();
        scaleY = view.getScaleY();
        alpha = view.getAlpha();
        getColors();
        return this;
    }

    public obj_undoRedo setTextInfo() {
        type = TYPE_TXT_INFO;
        // The view must be a CurveTextView or a FrameLayout whose first child is one; anything
        // else throws ClassCastException.
        CurveTextView txtView = view instanceof FrameLayout ? (CurveTextView) ((FrameLayout) view).getChildAt(0) : (CurveTextView) view;
        txt_is_curve = txtView.isCurve();
        txt_curveType = txtView.getCurveType();
        txt_size = txtView.getTextSize();
        txt_gravity = txtView.getGravity();
        txt_txt = txtView.getText().toString();
        // With no typeface tag the path stays null and GoText skips the typeface steps.
        if (txtView.getTag(R.integer.tag_typeface) != null)
            txt_typefacepath = txtView.getTag(R.integer.tag_typeface).toString();
        getColors();
        return this;
    }

    /**
     * Colors are kept only when both tags are set. Tags hold the numbers as strings, which is why
     * GoView writes them back the same way and parseInt can read them. If a tag is missing, colors
     * keeps its earlier value.
     */
    private void getColors() {
        View innerview;
        if (view instanceof FrameLayout) {
            innerview = ((FrameLayout) view).getChildAt(0);
        } else {
            innerview = view;
        }
        if (innerview.getTag(R.integer.tag_colors1) != null && innerview.getTag(R.integer.tag_colors2) != null) {
            int c1 = Integer.parseInt(innerview.getTag(R.integer.tag_colors1).toString());
            int c2 = Integer.parseInt(innerview.getTag(R.integer.tag_colors2).toString());
            colors = new Integer[]{c1, c2};
        }
    }

    public void GoView() {
        view.setRotation(rotate);
        view.setRotationX(rotateX);
        view.setRotationY(rotateY);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setAlpha(alpha);
        view.setX(x);
        view.setY(y);
        View innerVeiw;
        if (view instanceof FrameLayout) {
            innerVeiw = ((FrameLayout) view).getChildAt(0);
        } else {
            innerVeiw = view;
        }

        // Gradient colors go to the inner view by its kind; the tags are then rewritten so a later
        // snapshot reads the same pair.
        if (colors != null && (innerVeiw instanceof ImageView || innerVeiw instanceof TextView || innerVeiw instanceof BrushDrawingView)) {
            if (innerVeiw instanceof ImageView) {
                toGradiant.setGradiant((ImageView) innerVeiw, colors);
            } else if (innerVeiw instanceof TextView) {
                toGradiant.setGradiant((TextView) innerVeiw, colors);
            } else if (innerVeiw instanceof BrushDrawingView) {
                ((BrushDrawingView) innerVeiw).setAllBrushColor(colors);
            }
            innerVeiw.setTag(R.integer.tag_colors1, "" + colors[0]);
            innerVeiw.setTag(R.integer.tag_colors2, "" + colors[1]);

        }
        view.invalidate();
    }

    public void GoText() {
        CurveTextView txtView = view instanceof FrameLayout ? (CurveTextView) ((FrameLayout) view).getChildAt(0) : (CurveTextView) view;
        txtView.setCurve(txt_is_curve);
        txtView.setCurveType(txt_curveType);
        txtView.setCurveType(txt_curveType);
        // Text size is truncated to int, e.g. 36.75 becomes 36.
        txtView.setUserSize((int) txt_size);
        txtView.setText(txt_txt);

        TextStyleBuilder ts = new TextStyleBuilder();
        ts.withGravity(txt_gravity);
        if (txt_typefacepath != null) {
            // A missing font file shows a toast, but the path is still stored in the tag and
            // passed to the style builder.
            if (new File(txt_typefacepath).exists()) {
                txtView.setTypeface(Typeface.createFromFile(txt_typefacepath));
            } else {
                Toast.makeText(txtView.getContext(), "فونت پیدا نشد!", Toast.LENGTH_SHORT).show();
            }
            txtView.setTag(R.integer.tag_typeface, txt_typefacepath);
            ts.withTextTypeFace(txt_typefacepath);
        }
        if (colors != null)
            ts.withTextColor(colors);
        // Gravity, typeface and colors are collected in the builder and applied to the view in one
        // step.
        ts.applyStyle(txtView);
    }

    public String getTxt_txt() {
        return txt_txt;
    }
}
