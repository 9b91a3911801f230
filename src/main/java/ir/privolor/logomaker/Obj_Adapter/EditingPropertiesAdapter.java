/*
 * Lists the property actions offered for one selected element of the photo editor as rows of a
 * RecyclerView. The constructor builds the list once from the element's ViewType, so text, image
 * and brush drawings each get their own set. Tapping a row hands the row's ToolType and the
 * element's layout, both fixed at construction, to the OnItemSelected listener. The delete row is
 * drawn in red, every other row in the app's theme colour.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.R;

import java.util.ArrayList;
import java.util.List;

import photoeditor.ViewType;

public class EditingPropertiesAdapter extends RecyclerView.Adapter<EditingPropertiesAdapter.ViewHolder> {
    /**
     * List order is display order; the list is only filled in the constructor.
     */
    private List<ToolModel> mToolList = new ArrayList<>();
    private OnItemSelected mOnItemSelected;
    /**
     * The element being edited, passed back unchanged with every click.
     */
    private View slctdLayout;

    /**
     * Both ints are resource ids: a string for the label and a drawable for the icon.
     */
    class ToolModel {
        private int mToolName;
        private int mToolIcon;
        private ToolType mToolType;

        ToolModel(int toolName, int toolIcon, ToolType toolType) {
            mToolName = toolName;
            mToolIcon = toolIcon;
            mToolType = toolType;
        }
    }

    public EditingPropertiesAdapter(OnItemSelected onItemSelected, View selectedLayout, ViewType type) {
        mOnItemSelected = onItemSelected;
        slctdLayout = selectedLayout;
        // Traced per type: TEXT gives 12 rows (size and move, colour, dropper, edit text, three
        // font lists, curve, shadow, rotate, mirror, delete); IMAGE gives 7 (size and move,
        // colour, dropper, rotate, mirror, filter, delete); BRUSH_DRAWING gives 7 (size and
        // colour, colour, brush colour, dropper, mirror, eraser, delete) with no rotate row.
        mToolList.add(new ToolModel(type == ViewType.BRUSH_DRAWING ? R.string.size_color : R.string.size_move, R.drawable.ic_properties, ToolType.P_SIZE_MOVE));
        mToolList.add(new ToolModel(R.string.color, R.drawable.ic_color_lens, ToolType.P_COLOR));
        if (type == ViewType.BRUSH_DRAWING)
            mToolList.add(new ToolModel(R.string.label_brush_color, R.drawable.ic_brush, ToolType.P_BRUSH_COLOR));
        mToolList.add(new ToolModel(R.string.dropper, R.drawable.ic_colorize_dropper, ToolType.P_DROPPER));
        if (type == ViewType.TEXT) {
            mToolList.add(new ToolModel(R.string.edit_text, R.drawable.ic_edit, ToolType.P_EDIT_TEXT));
            mToolList.add(new ToolModel(R.string.fonts_english, R.drawable.ic_text, ToolType.P_ENG_FONT));
            mToolList.add(new ToolModel(R.string.fonts_persian, R.drawable.ic_text, ToolType.P_FA_FONT));
            mToolList.add(new ToolModel(R.string.fonts_user, R.drawable.ic_round_font_download_24, ToolType.P_ADDED_FONT));
            mToolList.add(new ToolModel(R.string.curve, R.drawable.ic_circle, ToolType.p_CURVE));
            mToolList.add(new ToolModel(R.string.shadow, R.drawable.ic_shadow, ToolType.p_SHADOW));
        }
        if (!(type == ViewType.BRUSH_DRAWING))
            mToolList.add(new ToolModel(R.string.rotate, R.drawable.ic_refresh, ToolType.P_ROTATE));
        mToolList.add(new ToolModel(R.string.mirror, R.drawable.ic_flip_horz, ToolType.P_MIROR));
        if (type == ViewType.IMAGE) {
            mToolList.add(new ToolModel(R.string.label_filter, R.drawable.ic_photo_filter, ToolType.P_FILLTER));
        }
        if (type == ViewType.BRUSH_DRAWING) {
            mToolList.add(new ToolModel(R.string.label_eraser, R.drawable.ic_eraser, ToolType.ERASER));
        }
        mToolList.add(new ToolModel(R.string.delete, R.drawable.ic_delete_s, ToolType.P_DELTE));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgToolIcon;
        TextView txtTool;

        ViewHolder(View itemView) {
            super(itemView);
            imgToolIcon = itemView.findViewById(R.id.imgToolIcon);
            txtTool = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position indexes mToolList directly, which holds because the list
                    // never changes after construction.
                    mOnItemSelected.onProperties(mToolList.get(getLayoutPosition()).mToolType, slctdLayout);
                }
            });
        }
    }

    public interface OnItemSelected {
        void onProperties(ToolType toolType, View selctdView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToolModel item = mToolList.get(position);
        String title = holder.imgToolIcon.getContext().getResources().getString(item.mToolName);
        holder.txtTool.setText(title);
        holder.imgToolIcon.setImageResource(item.mToolIcon);
        // The delete row is recognised by its label resource id; its text and icon tint become
        // red, all others use the theme colour resource.
        holder.txtTool.setTextColor(item.mToolName == R.string.delete ? Color.RED : holder.imgToolIcon.getContext().getResources().getColor(R.color.always_blueDarkDayLightNight));
        holder.imgToolIcon.setColorFilter(item.mToolName != R.string.delete ? holder.imgToolIcon.getContext().getResources().getColor(R.color.always_blueDarkDayLightNight) : Color.RED);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as EditingToolsAdapter, which provides the imgToolIcon and
        // txtTool ids the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mToolList.size();
    }
}
