/*
 * Shows the editor's top-level tool menu as a RecyclerView of icon and label rows and reports
 * which tool was tapped. The constructor fills a fixed list of seven tools (frame, text, sticker,
 * logo, emoji, brush, from gallery), and each tap passes that row's ToolType to the OnItemSelected
 * listener given at construction.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.R;

import java.util.ArrayList;
import java.util.List;

public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {
    private List<ToolModel> mToolList = new ArrayList<>();
    private OnItemSelected mOnItemSelected;

    /**
     * Label and icon are resource ids, resolved only when a row is bound.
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

    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        mOnItemSelected = onItemSelected;
        // The order of these adds is the order shown on screen.
        mToolList.add(new ToolModel(R.string.label_frame, R.drawable.ic_frame, ToolType.FRAME));
        mToolList.add(new ToolModel(R.string.label_text, R.drawable.ic_text, ToolType.TEXT));
        mToolList.add(new ToolModel(R.string.label_sticker, R.drawable.ic_sticker, ToolType.STICKER_V2));
        mToolList.add(new ToolModel(R.string.label_logo, R.drawable.ic_logo, ToolType.LOGOS_V2));
        mToolList.add(new ToolModel(R.string.label_emoji, R.drawable.ic_insert_emoticon, ToolType.EMOJI));
        mToolList.add(new ToolModel(R.string.label_brush, R.drawable.ic_brush, ToolType.BRUSH));
        mToolList.add(new ToolModel(R.string.label_from_gallery, R.drawable.ic_gallery, ToolType.FROM_GALLERY));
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
                    // The layout position indexes mToolList directly; nothing changes the list
                    // after construction, so positions stay aligned.
                    mOnItemSelected.onToolSelected(mToolList.get(getLayoutPosition()).mToolType);
                }
            });
        }
    }

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToolModel item = mToolList.get(position);
        // The label id is resolved through the row's own context, so it follows the current locale
        // resources.
        holder.txtTool.setText(holder.imgToolIcon.getContext().getResources().getString(item.mToolName));
        holder.imgToolIcon.setImageResource(item.mToolIcon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always seven, since the list is filled once and never changed.
        return mToolList.size();
    }
}
