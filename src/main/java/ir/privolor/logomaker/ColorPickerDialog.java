/*
 * Shows a dialog where the user picks one or two colors and reports them through the onDone
 * callback. The color1 and color2 fields are the shared state: picker changes are written into
 * whichever of them has its radio button checked. Each change also tints that radio button and
 * redraws the gradient preview. In single-color mode the second radio button is hidden and color1
 * is used for both preview stops and both callback arguments. The done button hands the values to
 * the callback, then dismisses the dialog.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;

import java.util.Objects;

import photoeditor.toGradiant;

public class ColorPickerDialog {
    /**
     * Defaults are opaque black and opaque white, so the preview and callback have values even if
     * the user never moves the picker.
     */
    int color1 = 0xff000000;
    int color2 = 0xffffffff;

    public interface onDone {
        void done(int FirstColor, int SecondColor);
    }

    public ColorPickerDialog(Context context, boolean twoColor, ColorPickerDialog.onDone done) {
        picker(context, twoColor, done);
    }

    public ColorPickerDialog(Context context, final ColorPickerDialog.onDone done) {
        picker(context, true, done);
    }


    boolean twoColor = true;

    private void picker(final Context context, final boolean hasTwoColor, final ColorPickerDialog.onDone done) {
        MaterialDialog.Builder build = new MaterialDialog.Builder(context);
        build.customView(R.layout.alrt_gradiant_maker, false);
        final MaterialDialog dialog = build.show();
        final RadioButton color1Radio = (RadioButton) dialog.findViewById(R.id.chk_color1);
        final RadioButton color2Radio = (RadioButton) dialog.findViewById(R.id.chk_color2);
        View done_btn = dialog.findViewById(R.id.btn_done);
        final ImageView gradiant = (ImageView) dialog.findViewById(R.id.gradiant);
        toGradiant.setGradiant(gradiant, new Integer[]{color1, color2});
        final ColorPickerView color_picker_view = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
        color_picker_view.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // The two checks are independent; with neither radio checked, nothing is stored,
                // but the preview below is still redrawn from the current fields.
                if (color1Radio.isChecked()) {
                    if (Build.VERSION.SDK_INT >= 21)
                        color1Radio.setBackgroundTintList(ColorStateList.valueOf(color));
                    color1 = color;
                }
                if (color2Radio.isChecked()) {
                    if (Build.VERSION.SDK_INT >= 21)
                        color2Radio.setBackgroundTintList(ColorStateList.valueOf(color));
                    color2 = color;
                }

                if (hasTwoColor)
                    toGradiant.setGradiant(gradiant, new Integer[]{color1, color2});
                else
                    toGradiant.setGradiant(gradiant, new Integer[]{color1, color1});
            }
        });
        done_btn.setOnClickListener(v -> {
            // In single-color mode the callback still receives two arguments, both equal to
            // color1.
            done.done(color1, hasTwoColor ? color2 : color1);
            dialog.dismiss();
        });
        Objects.requireNonNull(dialog.getWindow()).getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);


        // Give the picker a fixed height if it has not been laid out yet
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check runs 500 ms after the dialog is shown, so a picker that already has a
                // height by then keeps it.
                if (color_picker_view.getHeight() == 0) {
                    ViewGroup.LayoutParams params = color_picker_view.getLayoutParams();
                    params.height = Extera.Dp2Px(400, context);
                    color_picker_view.setLayoutParams(params);
                    color_picker_view.invalidate();
                }
            }
        }, 500);

        // Checking the first radio makes picker changes land in color1 right away; otherwise
        // nothing would be stored until the user tapped it.
        if (!hasTwoColor) {
            color2Radio.setVisibility(View.GONE);
            color1Radio.setChecked(true);
        }
    }

}
