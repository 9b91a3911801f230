/*
 * Shows a fixed grid of special characters and reports the tapped one through
 * OnCharachterClickListener. Two parallel arrays drive it: charsShow gives each cell's label and
 * chars gives the string passed on at the same position, so the two must stay the same length and
 * order. A static helper also lists font files from the download folder.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.List;

public class spsCharPickerAdapter extends RecyclerView.Adapter<spsCharPickerAdapter.ViewHolder> {
    /**
     * Strings handed to the listener. Some differ from their label in charsShow, so a cell may
     * show one text and insert another.
     */
    private String[] chars = {"\u06d2", "\u0652", "\u064c", "\u064d", "\u064b", "\u064f", "\u0650", "\u064e", "\u0651",
            "\u0624", "\u0626", "\u064a", "\u0625", "\u0623", "\u0622", "\u0629", "\u0643", "\u0653", "\u0670",
            "\u0654\u200c", "\u0621", "\ufdfc", "\u060c", "\u0640"};
    private String[] charsShow = {"\u06d2", "\u0652_", "\u064c_", "\u064d_", "\u064b_", "\u064f_", "\u0650_", "\u064e_",
            "\u0651_", "\u0624", "\u0626", "\u064a", "\u0625", "\u0623", "\u0622", "\u0629", "\u0643", "\u0653_",
            "\u0670_", "\u0654_", "\u0621", "\ufdfc", "\u060c", "\u06a9\u0640\u0634\u06cc\u0640\u062f\u0647"};
    private Context context;
    private LayoutInflater inflater;
    private OnCharachterClickListener oncharClickListener;

    public spsCharPickerAdapter(Context context, OnCharachterClickListener oncharClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.oncharClickListener = oncharClickListener;
    }

    public static List<String> getDefaultTypefaces(Context context, String fontName) {
        // Builds the folder path from Setting's download path plus "/fonts/" and the font name;
        // the listing itself comes from Extera.listFiles.
        List<String> fonts = Extera.listFiles(new Setting(context).getDlFilesPath() + "/fonts/" + fontName);
        return fonts;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.font_sps_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count follows charsShow while the click handler indexes chars with the same
        // position, so both arrays hold 24 entries.
        return charsShow.length;
    }

    @Override
    public void onBindViewHolder(@NonNull spsCharPickerAdapter.ViewHolder holder, int position) {
        holder.sampleFont.setText(charsShow[position]);
    }


    public interface OnCharachterClickListener {
        void OnCharachterClickListener(String chars);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sampleFont;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sampleFont = itemView.findViewById(R.id.sampleFont);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; the tap is then only logged.
                    if (oncharClickListener != null)
                        oncharClickListener.OnCharachterClickListener(chars[getAdapterPosition()]);
                    Log.d("sdd" + "hgh", charsShow[getAdapterPosition()] + " = " + chars[getAdapterPosition()]);
                }
            });
        }
    }
}
