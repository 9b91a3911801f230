/*
 * Lists the saved logo images in the WaveLogoMaker folder under the shared Pictures directory,
 * each row showing the image with share and delete buttons. The folder is listed once at
 * construction and again only after a successful delete. After each listing the subclass's rfrsh
 * hook learns whether the folder is empty, so the screen can switch to an empty state. Sharing
 * turns the file into a content URI through a FileProvider whose authority is the package name
 * plus ".provider".
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import ir.privolor.logomaker.R;

import java.io.File;
import java.util.Objects;

public abstract class MyLogoAdapter extends RecyclerView.Adapter<MyLogoAdapter.ViewHolder> {

    /**
     * Snapshot of the folder; null when the folder is missing, and files added later do not appear
     * until a delete lists the folder again.
     */
    private File[] itms;
    File rootFile;

    public MyLogoAdapter(Context context) {
        rootFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "WaveLogoMaker");
        itms = rootFile.listFiles();
        // rfrsh runs from this constructor, so a subclass override executes before the subclass's
        // own fields and constructor body are set up and must not rely on them.
        rfrsh(itms == null || itms.length == 0);
    }

    /**
     * Receives true when the folder is missing or holds no files; called at construction and after
     * each successful delete.
     */
    public abstract void rfrsh(boolean isEmpty);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itm = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_logo, parent, false);
        return new ViewHolder(itm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide decodes straight from the File; the launcher icon shows until the image is ready.
        Glide.with(holder.imgSticker)
                .load(itms[position])
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.imgSticker);
    }

    @Override
    public int getItemCount() {
        // listFiles() returns null while the folder does not exist yet
        return itms == null ? 0 : itms.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgSticker;
        ImageView delete;
        ImageView share;

        ViewHolder(View itm) {
            super(itm);
            imgSticker = itm.findViewById(R.id.imgSticker);
            delete = itm.findViewById(R.id.delete);
            share = itm.findViewById(R.id.share);

            share.setOnClickListener(v -> {
                Intent t = new Intent(Intent.ACTION_SEND);
                t.setType("image/*");
                t.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(v.getContext(), v.getContext().getPackageName() + ".provider", itms[getAdapterPosition()]));
                v.getContext().startActivity(Intent.createChooser(t, "Share with..."));
            });



            delete.setOnClickListener(v -> {

                // The dialog is built and shown first, then its window background is swapped for a
                // rounded white drawable; requireNonNull throws if the shown dialog has no window.
                Window dialog = new MaterialDialog.Builder(v.getContext())
                        .typeface("Fa/BHoma.ttf", "Fa/BHoma.ttf")
                        .title(v.getContext().getString(R.string.warning))
                        .content(v.getContext().getString(R.string.delete_logo))
                        .positiveText(v.getContext().getString(R.string.yes_delete))
                        .positiveColor(Color.RED)
                        .onPositive((dialog1, which) -> {
                            // On success the folder is listed again, rfrsh gets the new empty
                            // flag, and the row is announced as removed at the holder's position;
                            // if delete returns false nothing changes except an error toast.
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
        }
    }

}
