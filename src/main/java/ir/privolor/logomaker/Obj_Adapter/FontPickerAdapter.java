/*
 * Lists the font files of one folder under the app's download path, showing each as sample text
 * drawn in that typeface with its file name, a number and a lock icon. allTypefaceList holds the
 * whole folder and filteredList holds what is shown; getFilter rebuilds filteredList from a search
 * string and setLanguage reloads both for another folder. Lock state comes from CHk_permission,
 * queried with the entry's index in the full list, its path and a type key taken from the folder
 * name. Tapping an unlocked entry notifies the listener, with the Added folder's placeholder row
 * routed to the add callback, and tapping a locked one opens UpgradePlansActivity.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.ArrayList;
import java.util.List;

public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.ViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    private OnTypefacePickerClickListener onTypeface;
    private List<String> allTypefaceList;
    private List<String> filteredList;
    private CHk_permission cHk_permission;

    public FontPickerAdapter(Context context){
        // With no folder given, the Fa folder is listed.
        init(context ,"Fa");
    }

    public FontPickerAdapter(Context context, String folderName) {
        init(context, folderName);
    }

    public static List<String> getDefaultTypefaces(Context context, String folderName) {
        // The folder is the download path plus /fonts/ plus the name, e.g. .../fonts/Eng; for
        // Added, the add_font label is put at index 0 as a placeholder row, so user fonts start at
        // position 1.
        List<String> result = Extera.listFiles(new Setting(context).getDlFilesPath() + "/fonts/" + folderName);
        if (folderName.trim().equals("Added"))
            result.add(0, context.getString(R.string.add_font));
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.font_picker_item, parent, false);
        return new ViewHolder(view);
    }

    private void init(Context context, String folderName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        allTypefaceList = getDefaultTypefaces(context, folderName);
        // A separate list, so clearing or replacing the shown entries never empties
        // allTypefaceList.
        filteredList = new ArrayList<String>();
        filteredList.addAll(allTypefaceList);
        this.cHk_permission = new CHk_permission(context);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    public void setOnTypeface(OnTypefacePickerClickListener onTypefacePickerClickListener) {
            this.onTypeface = onTypefacePickerClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String sampleFontPath = filteredList.get(position);
        // The placeholder is recognised by equality with the add_font label; it is not a font
        // file, so it gets the default typeface, a plus sign and no number.
        if (sampleFontPath.equals(context.getString(R.string.add_font))) {
            holder.sampleFont.setTypeface(null);
            holder.sampleFont.setText("+");
            holder.number.setText("");
        } else {
            holder.sampleFont.setTypeface(Typeface.createFromFile(sampleFontPath));
            // The folder segment in the path picks the sample text and the numbering: Fa rows
            // count from 1 in Persian digits via Extera.changeEn2FaNumber, Eng rows count from 1,
            // and other rows show the raw position, which makes the first user font after the
            // placeholder number 1.
            if (sampleFontPath.contains("/Fa/")) {
                holder.sampleFont.setText("موج");
                holder.number.setText(Extera.changeEn2FaNumber((position + 1) + ""));
            } else if (sampleFontPath.contains("/Eng/")) {
                holder.sampleFont.setText("Wave");
                holder.number.setText((position + 1) + "");
            } else {
                holder.sampleFont.setText("Waموج");
                holder.number.setText(position + "");
            }

        }
        // Example: /x/fonts/Eng/Sample.ttf shows as Sample; the placeholder has no slash,
        // lastIndexOf gives -1, and the whole label is shown.
        String fileName = sampleFontPath.substring(sampleFontPath.lastIndexOf("/") + 1).replace(".ttf", "");
        holder.fontName.setText(fileName);
        // The index passed is the entry's place in the full list, not in the filtered one, so an
        // entry's lock state does not change when a search reorders positions.
        boolean has = cHk_permission.has(allTypefaceList.indexOf(sampleFontPath), sampleFontPath, sampleFontPath.contains("/Fa/") ? "FA_FONT" : sampleFontPath.contains("/Eng/") ? "ENG_FONT" : "ADDED_FONT");
        holder.ic_lock.setVisibility(has ? View.GONE : View.VISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sampleFont;
        ImageView ic_lock;
        TextView fontName;
        TextView number;


        public ViewHolder(View itemView) {
            super(itemView);
            sampleFont = itemView.findViewById(R.id.sampleFont);
            ic_lock = itemView.findViewById(R.id.ic_lock);
            fontName = itemView.findViewById(R.id.fontName);
            number = itemView.findViewById(R.id.number);
            itemView.setOnClickListener(v -> {
                // Reads the entry through the adapter position and repeats the same permission
                // check as binding, so a tap follows the lock icon shown.
                String sampleFontPath = filteredList.get(getAdapterPosition());
                boolean has = cHk_permission.has(allTypefaceList.indexOf(sampleFontPath), sampleFontPath, sampleFontPath.contains("/Fa/") ? "FA_FONT" : sampleFontPath.contains("/Eng/") ? "ENG_FONT" : "ADDED_FONT");
                // Unlocked entries go to the listener, with the placeholder routed to the add
                // callback. Locked entries open UpgradePlansActivity instead.
                if (has) {
                    if (onTypeface != null) {
                        if (sampleFontPath.equals(context.getString(R.string.add_font))) {
                            onTypeface.onAddTypefacePickerClickListener();
                        } else {
                            onTypeface.onTypefacePickerClickListener(sampleFontPath);
                        }
                    }
                } else {
                    context.startActivity(new Intent(context, UpgradePlansActivity.class));
                }
                Log.d("sddhgh", sampleFontPath);
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Built off the main thread into a new list; the shown list changes only in publishResults.
                List<String> list = new ArrayList<String>();
                FilterResults filterResults = new FilterResults();
                // An empty search restores the whole folder; otherwise each full path is matched
                // as a case-insensitive substring.
                if (constraint.length() == 0) {
                    list.addAll(allTypefaceList);
                } else {
                    for (String typefaceName : allTypefaceList) {
                        if (typefaceName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            list.add(typefaceName);
                        }
                    }
                }
                filterResults.values = list;
                filterResults.count = list.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the new one built in performFiltering, then redraws
                // every row.
                filteredList = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public void setLanguage(String folderName) {
        // Re-reads the new folder and refills filteredList in place, so any active search result
        // is dropped.
        allTypefaceList = getDefaultTypefaces(context, folderName);
        filteredList.clear();
        filteredList.addAll(allTypefaceList);
        notifyDataSetChanged();
    }

    /**
     * The two callbacks split a chosen font path from a tap on the add placeholder.
     */
    public interface OnTypefacePickerClickListener {
        void onTypefacePickerClickListener(String sampleFontPath);

        void onAddTypefacePickerClickListener();
    }
}
