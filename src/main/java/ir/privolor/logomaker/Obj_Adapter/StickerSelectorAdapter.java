/*
 * Lets the user tick sticker groups from the list StickerBSFragment.getStickers returns. Each row
 * shows the group's first image, its title and a checkbox that mirrors the item's isSlct flag. A
 * row tap flips the flag and rebinds the row, and getSelectedItms later collects the ticked items.
 * Selection lives in the items rather than the views, so it survives row recycling.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.privolor.logomaker.Fragment.StickerBSFragment;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.ArrayList;
import java.util.List;

public class StickerSelectorAdapter extends RecyclerView.Adapter<StickerSelectorAdapter.ViewHolder> {

    private List<obj_subj_slctor> itms;
    Setting setting;

    public StickerSelectorAdapter(Context context) {
        this.setting = new Setting(context);
        this.itms = StickerBSFragment.getStickers(setting, context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selector, parent, false);
        return new ViewHolder(itm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final obj_subj_slctor itm = itms.get(position);

        // The first image's path is built as folderPath + "/" + frstImg.
        Glide.with(holder.imgSticker)
                .load(itm.folderPath + "/" + itm.frstImg)
                .into(holder.imgSticker);
        holder.title.setText(itm.title);
        // Set from the item on every bind, so a recycled row never keeps the previous item's tick.
        holder.checkd.setChecked(itm.isSlct);

    }

    @Override
    public int getItemCount() {
        return itms.size();
    }

    /**
     * Returns a new list of the same item objects in display order, or an empty list when nothing
     * is ticked.
     */
    public List<obj_subj_slctor> getSelectedItms() {
        List<obj_subj_slctor> slcted = new ArrayList<>();
        for (obj_subj_slctor itm : itms) {
            if (itm.isSlct) {
                slcted.add(itm);
            }
        }
        return slcted;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgSticker;
        CheckBox checkd;
        TextView title;

        ViewHolder(@NonNull View v) {
            super(v);
            imgSticker = v.findViewById(R.id.imgSticker);
            checkd = v.findViewById(R.id.checkd);
            title = v.findViewById(R.id.title);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is flipped first, its state copied into the item, and then the
                    // row is rebound so the view is redrawn from the stored flag.
                    checkd.setChecked(!checkd.isChecked());
                    itms.get(getAdapterPosition()).isSlct =checkd.isChecked();
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }


    }
}
