/*
 * Shows logo previews in which each row stacks a logo image, a frame image from the app's assets,
 * and a title and subtitle set in that item's font. Items come from a caller-supplied list that is
 * only read, never changed. The title and subtitle text are fixed at construction and are the same
 * on every row, so rows differ only in logo, frame, frame tint and typeface.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.privolor.logomaker.Activity.MakedLogosActivity;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class LogoMakerAdapter extends RecyclerView.Adapter<LogoMakerAdapter.ViewHolder> {
    private List<MakedLogosActivity.objPrwLogo> itms;
    Setting setting;
    String title;
    String subtitle;

    public LogoMakerAdapter(Context context, List<MakedLogosActivity.objPrwLogo> itms, String title, String subtitle) {
        this.itms = itms;
        this.setting = new Setting(context);
        this.title = title;
        this.subtitle = subtitle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_maker_t1, parent, false);
        return new ViewHolder(itm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final MakedLogosActivity.objPrwLogo itm = itms.get(position);

        // The logo model goes to Glide unchanged; unlike the frame it gets no asset prefix.
        Glide.with(holder.logo)
                .load(itm.logo)
                .into(holder.logo);


        if (itm.frame.contains("_colorable_")) {
            Glide.with(holder.frame)
                    .load(Uri.parse("file:///android_asset/" + itm.frame))
                    .transform(
                            new ColorFilterTransformation(itm.frameColor)
                    )
                    .into(holder.frame);
        } else {
            Glide.with(holder.frame)
                    .load(Uri.parse("file:///android_asset/" + itm.frame))
                    .into(holder.frame);
        }

        // Only the typeface changes per item; the text comes from the constructor.
        holder.title.setText(title);
        holder.title.setTypeface(itm.font);
        holder.subtitle.setText(subtitle);
        holder.subtitle.setTypeface(itm.font);

    }

    @Override
    public int getItemCount() {
        return itms.size();
    }


    /**
     * Looks up the four row views once when a row is inflated, so binding reuses them instead of
     * searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        ImageView frame;
        TextView title;
        TextView subtitle;

        ViewHolder(@NonNull View v) {
            super(v);
            logo = v.findViewById(R.id.logo);
            subtitle = v.findViewById(R.id.subtitle);
            title = v.findViewById(R.id.title);
            frame = v.findViewById(R.id.frame);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


    }
}
