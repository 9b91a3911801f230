/*
 * A bottom sheet edits the BrushDrawingView passed through setSlctdView. Its color strip sets the
 * brush color, a radio group picks the shape type, and two seek bars set opacity and size. Every
 * control writes straight to that view, so setSlctdView has to be called before the sheet is
 * shown. onCreate closes the sheet when no view has been set.
 */
package ir.privolor.logomaker.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.R;

import photoeditor.BrushDrawingView;
import photoeditor.shape.ShapeType;

public class PropertiesBSFragment extends BottomSheetDialogFragment implements
        SeekBar.OnSeekBarChangeListener {
    BrushDrawingView slctdView;

    /**
     * Must be called before the sheet is shown, because every listener below dereferences this
     * field.
     */
    public void setSlctdView(BrushDrawingView slctdView) {
        this.slctdView = slctdView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvColor = view.findViewById(R.id.rvColors);
        SeekBar sbOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar sbSize = view.findViewById(R.id.sbSize);
        RadioGroup rg_type = view.findViewById(R.id.rg_type);
        sbOpacity.setOnSeekBarChangeListener(this);
        sbSize.setOnSeekBarChangeListener(this);
        rvColor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvColor.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity(),false);

        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            // The sheet closes on the first color pick, and the color is still applied afterwards.
            dismiss();
            slctdView.setBrushColor(colorCode);
        });

        rvColor.setAdapter(colorPickerAdapter);
        rvColor.setVisibility(View.VISIBLE);

        rg_type.setOnCheckedChangeListener((radioGroup, id) -> {
            ShapeType shapeType;
            // Any id other than square, line or circle, including -1 from a cleared group, maps to
            // BRUSH.
            shapeType =
                    id == R.id.rd_square ? ShapeType.RECTANGLE :
                            id == R.id.rd_line ? ShapeType.LINE :
                                    id == R.id.rd_circle ? ShapeType.OVAL :
                                            ShapeType.BRUSH;
            // Only the shape type changes on the view's current builder, and the result is set
            // back on the view.
            slctdView.setShapeBuilder(slctdView.getShapeBuilder().withShapeType(shapeType));
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system restores has no brush layer to work on, so it closes.
        if (slctdView == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser flag is not checked, so changes made in code are applied to the view just
        // as user changes are.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                // Progress is read as a percentage and scaled to a 0 to 255 alpha. For example, 50
                // gives 127.5, which the int cast truncates to 127, and 100 gives 255.
                int opacity = (int) (progress / 100.0 * 255);
                slctdView.setOpacity(opacity);
                break;
            case R.id.sbSize:
                // The raw progress value is used as the brush size.
                slctdView.setBrushSize(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
