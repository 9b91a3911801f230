/*
 * Lists saved project files from the directory SaveOpenLayers reports, showing each name without
 * ".wavelm", its size in kilobytes and how long ago it was modified. Tapping a row opens
 * EditImageActivity with that file's name. The delete button asks for confirmation, deletes the
 * file and lists the directory again. The subclass's rfrsh hook learns after each listing whether
 * the directory is empty.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.SaveOpenLayers;

import java.io.File;
import java.util.Objects;

public abstract class MyProjectAdapter extends RecyclerView.Adapter<MyProjectAdapter.ViewHolder> {

    /**
     * Millisecond units for getTimeAgo; DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private File[] itms;
    File rootFile;

    public MyProjectAdapter(Context context) {
        // Built only to ask for the projects directory.
        SaveOpenLayers saveOpenLayers = new SaveOpenLayers(context, null);
        rootFile = saveOpenLayers.getProjectsDir();
        itms = rootFile.listFiles();
        rfrsh(itms == null || itms.length == 0);
    }





    /**
     * Turns an epoch-millisecond timestamp into relative English text, returning null for future
     * or non-positive times (File.lastModified gives 0 when it cannot read the file). For a file
     * saved 75 minutes ago, diff is 4,500,000 ms: that passes the 50-minute branch and falls under
     * 90 minutes, giving "an hour ago".
     */
    public static String getTimeAgo(long time) {
        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Counts are floored by integer division, so 49.9 minutes prints "49 minutes ago", and 90
        // minutes gives 5,400,000 / 3,600,000 = "1 hours ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 2 * DAY_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }


    public abstract void rfrsh(boolean isEmpty);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_prjct, parent, false);
        return new ViewHolder(itm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Integer division: a 1,500-byte file shows "1KB", and anything under 1,024 bytes shows
        // "0KB".
        holder.size.setText(itms[position].length()/1024 + "KB");
        // replace strips every ".wavelm" in the name, not only a trailing one.
        holder.title.setText(itms[position].getName().replace(".wavelm", ""));
        holder.subTitle.setText(getTimeAgo(itms[position].lastModified()));
    }

    @Override
    public int getItemCount() {
        return itms == null ? 0 : itms.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        TextView size;
        View delete;

        ViewHolder(View itm) {
            super(itm);
            title = itm.findViewById(R.id.title);
            subTitle = itm.findViewById(R.id.subTitle);
            size = itm.findViewById(R.id.size);
            delete = itm.findViewById(R.id.delete);


            delete.setOnClickListener(v -> {

                Window dialog = new MaterialDialog.Builder(v.getContext())
                        .typeface("Fa/BHoma.ttf", "Fa/BHoma.ttf")
                        .title(v.getContext().getString(R.string.warning))
                        .content(v.getContext().getString(R.string.delete_prjct))
                        .positiveText(v.getContext().getString(R.string.yes_delete))
                        .positiveColor(Color.RED)
                        .onPositive((dialog1, which) -> {
                            // On success the directory is listed again, the empty flag goes to
                            // rfrsh, and the row is announced as removed; a failed delete leaves
                            // the array alone and shows an error toast.
                            if (itms[getAdapterPosition()].delete()) {
                                Toast.makeText(v.getContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                itms = rootFile.listFiles();
                                rfrsh(itms == null || itms.length == 0);
                                notifyItemRemoved(getAdapterPosition());
                            } else {
                                Toast.makeText(v.getContext(), R.string.err, Toast.LENGTH_SHORT).show();
                            }

                        })
                        .negativeText(v.getContext().getString(R.string.cansel))
                        .show().getWindow();
                Objects.requireNonNull(dialog).getDecorView().setBackgroundResource(R.drawable.bg_corner_white_for_dialogs);
            });
            itm.setOnClickListener(v -> {
                Intent t = new Intent(v.getContext(), EditImageActivity.class);
                // Passes only the bare file name, not its path, under the "loadPrjct" key.
                t.putExtra("loadPrjct", itms[getAdapterPosition()].getName());
                v.getContext().startActivity(t);
            });
        }
    }

}
