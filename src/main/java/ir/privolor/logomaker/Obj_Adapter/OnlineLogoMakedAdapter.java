/*
 * Shows a list of image strings as thumbnails, with the launcher icon as placeholder while Glide
 * loads each one. Tapping a row opens showAsGalleryActivity with the whole list and the tapped
 * index, so the gallery can start at that image. The list is kept by reference from the caller.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.privolor.logomaker.Activity.showAsGalleryActivity;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.ArrayList;

public class OnlineLogoMakedAdapter extends RecyclerView.Adapter<OnlineLogoMakedAdapter.ViewHolder> {

    private ArrayList<String> itms;
    Setting setting;

    public OnlineLogoMakedAdapter(Context context, ArrayList<String> list) {
        this.itms = list;
        this.setting = new Setting(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_online_logo, parent, false);
        return new ViewHolder(itm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each string is passed to Glide as its model, so it may be any URL or path Glide can
        // resolve.
        Glide.with(holder.imgSticker)
                .load(itms.get(position))
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imgSticker);
    }

    @Override
    public int getItemCount() {
        return itms.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSticker;

        ViewHolder(View itm) {
            super(itm);
            imgSticker = itm.findViewById(R.id.imgSticker);
            itm.setOnClickListener(v -> {
                Intent t = new Intent(v.getContext(), showAsGalleryActivity.class);
                // Every tap sends the complete list under "imgs" and the tapped index under
                // "curr"; for example, tapping the third row sends curr = 2.
                t.putStringArrayListExtra("imgs", itms);
                t.putExtra("curr", getAdapterPosition());
                v.getContext().startActivity(t);
            });
        }
    }

}
