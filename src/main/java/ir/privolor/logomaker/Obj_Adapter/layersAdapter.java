/*
 * Lists the editor's layers in a RecyclerView and lets each row reorder, hide, lock or select its
 * layer. The list is kept by reference, so reorders also change the caller's list. Its index 0 is
 * the front layer, which is the last child of parentView, so list order runs opposite to drawing
 * order. perviewItem draws each row, and lock state lives in a view tag that isLock reads and the
 * lock button writes.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.privolor.logomaker.Activity.EditImageActivity;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.R;

import java.util.List;

import photoeditor.BrushDrawingView;

public class layersAdapter extends RecyclerView.Adapter<layersAdapter.ViewHolder> {
    private List<View> itms;
    private RelativeLayout parentView;

    public layersAdapter(RelativeLayout parentView, List<View> itms) {
        this.itms = itms;
        this.parentView = parentView;
    }

    // Text layers are previewed in txt, every other layer as an image in icon.
    public static View perviewItem(ImageView icon, ImageView icon_bg, TextView txt, View item) {
        // perview ends true for every branch that fills icon and stays false only for text layers;
        // the visibility calls below depend on it alone.
        boolean perview = false;
        // a row may have shown a tinted image layer before; only image layers set a tint below
        icon.clearColorFilter();
        if (item == null) {
            Glide.with(icon).load(R.drawable.ic_eraser).into(icon);
            perview = true;
        } else if ((item instanceof FrameLayout) && (((FrameLayout) item).getChildAt(0) instanceof ImageView)) {
            perview = true;
            ImageView temp = (ImageView) ((FrameLayout) item).getChildAt(0);
            Glide.with(icon).load(temp.getDrawable()).into(icon);
            // Copying the filter keeps a tinted image layer tinted in its row.
            icon.setColorFilter(temp.getColorFilter());
        } else if ((item instanceof FrameLayout) && (((FrameLayout) item).getChildAt(0) instanceof TextView)) {
            txt.setText(((TextView) ((FrameLayout) item).getChildAt(0)).getText());
            // Subtracting Gravity.TOP removes that bit, e.g. TOP|CENTER_HORIZONTAL is 48+1=49, and
            // 49-48=1 leaves horizontal centring only.
            txt.setGravity(((TextView) ((FrameLayout) item).getChildAt(0)).getGravity() - Gravity.TOP);
            txt.setTypeface(((TextView) ((FrameLayout) item).getChildAt(0)).getTypeface());
            txt.setTextColor(((TextView) ((FrameLayout) item).getChildAt(0)).getCurrentTextColor());
        } else {
            // Any other view is rendered to a bitmap by Extera.screenShot and shown as an image.
            Bitmap b = Extera.screenShot(item);
            Glide.with(icon).load(b).into(icon);
            perview = true;
        }
        txt.setVisibility(perview ? View.GONE : View.VISIBLE);
        icon.setVisibility(perview ? View.VISIBLE : View.GONE);
        if (icon_bg != null)
            icon_bg.setVisibility(perview ? View.VISIBLE : View.GONE);

        // Callers get the inner content view of a wrapped layer rather than its FrameLayout, and
        // null for a null item.
        return (item instanceof FrameLayout ? ((FrameLayout) item).getChildAt(0) : item);
    }

    @NonNull
    @Override
    public layersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull layersAdapter.ViewHolder holder, int position) {
        View view = itms.get(position);
        perviewItem(holder.icon, holder.icon_bg, holder.txt, view);
        holder.visibility.setImageResource(view.getVisibility() == View.VISIBLE ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
        // Unlocked brush layers show a brush icon, since their lock button toggles drawing rather
        // than movement.
        if (view instanceof BrushDrawingView) {
            holder.lock.setImageResource(isLock(view) ? R.drawable.ic_lock_close : R.drawable.ic_brush);
        } else {
            holder.lock.setImageResource(isLock(view) ? R.drawable.ic_lock_close : R.drawable.ic_lock_open);
        }
    }

    @Override
    public int getItemCount() {
        return itms.size();
    }

    /**
     * Non-static, so its listeners use the adapter's itms and parentView, and each looks up its
     * layer by getAdapterPosition at click time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView icon_bg;
        ImageView visibility;
        ImageView lock;
        TextView txt;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            icon_bg = itemView.findViewById(R.id.icon_bg);
            visibility = itemView.findViewById(R.id.visibility);
            lock = itemView.findViewById(R.id.lock);
            txt = itemView.findViewById(R.id.txt);
            Glide.with(itemView.getContext()).load(R.drawable.transparent_n).into(icon_bg);

            // Sends the layer to the very back, which is child index 0 in parentView and the last
            // slot in itms. It is skipped when the row is already last or the view is not a child
            // of parentView.
            itemView.findViewById(R.id.toBack).setOnClickListener(v -> {
                try {
                    View v1 = itms.get(getAdapterPosition());
                    int indexOfChild = parentView.indexOfChild(v1);
                    if (indexOfChild >= 0 && getAdapterPosition() < itms.size() - 1) {
                        parentView.removeViewAt(indexOfChild);
                        parentView.addView(v1, 0);
                        parentView.requestLayout();
                        parentView.invalidate();
                        // getAdapterPosition keeps reporting the old slot until the notify call,
                        // so remove and notifyItemMoved both use it.
                        itms.remove(getAdapterPosition());
                        itms.add(itms.size(), v1);
                        notifyItemMoved(getAdapterPosition(), itms.size() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // bringToFront makes the layer parentView's last, topmost child, matched by moving it
            // to list slot 0.
            itemView.findViewById(R.id.toFront).setOnClickListener(v -> {
                View v1 = itms.get(getAdapterPosition());
                v1.bringToFront();
                itms.remove(getAdapterPosition());
                itms.add(0, v1);
                notifyItemMoved(getAdapterPosition(), 0);
            });
            // One step back means child index minus one and list slot plus one, e.g. slot 2 at
            // child index 3 becomes slot 3 at child index 2; the last row is skipped.
            itemView.findViewById(R.id.toDown).setOnClickListener(v -> {
                try {
                    View v1 = itms.get(getAdapterPosition());
                    int indexOfChild = parentView.indexOfChild(v1);
                    if (indexOfChild >= 0 && getAdapterPosition() < itms.size() - 1) {
                        parentView.removeViewAt(indexOfChild);
                        parentView.addView(v1, indexOfChild - 1);
                        parentView.requestLayout();
                        parentView.invalidate();
                        itms.remove(getAdapterPosition());
                        itms.add(getAdapterPosition() + 1, v1);
                        notifyItemMoved(getAdapterPosition(), getAdapterPosition() + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // One step forward means child index plus one and list slot minus one; the first row
            // is already frontmost and is skipped.
            itemView.findViewById(R.id.toUp).setOnClickListener(v -> {
                try {
                    View v1 = itms.get(getAdapterPosition());
                    int indexOfChild = parentView.indexOfChild(v1);
                    if (indexOfChild >= 0 && getAdapterPosition() > 0) {
                        parentView.removeViewAt(indexOfChild);
                        parentView.addView(v1, indexOfChild + 1);
                        parentView.requestLayout();
                        parentView.invalidate();
                        itms.remove(getAdapterPosition());
                        itms.add(getAdapterPosition() - 1, v1);
                        notifyItemMoved(getAdapterPosition(), getAdapterPosition() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            visibility.setOnClickListener(v -> {
                View v1 = itms.get(getAdapterPosition());
                // Hidden layers use GONE but stay listed; rebinding updates the eye icon.
                v1.setVisibility(v1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                notifyItemChanged(getAdapterPosition());

            });

            // A tap hands the layer to the activity's manual controls, but only when the row's
            // context is EditImageActivity.
            itemView.setOnClickListener(v -> {
                if (v.getContext() instanceof EditImageActivity)
                    ((EditImageActivity) v.getContext()).initManualControle(itms.get(getAdapterPosition()));

            });
            lock.setOnClickListener(v -> {
                View v1 = itms.get(getAdapterPosition());
                if (v.getContext() instanceof EditImageActivity) {
                    boolean isLck = isLock(v1);
                    // The tag is flipped before the rebind below so the row shows the new state.
                    v1.setTag(R.integer.tag_lock_view, !isLck);
                    // Brush layers lock by toggling their drawing flag; other layers go through
                    // toggleLockItem.
                    if (v1 instanceof BrushDrawingView) {
                        ((BrushDrawingView) v1).setEnableDrawing(!((BrushDrawingView) v1).isDrawingEnabled());
                    } else {
                        ((EditImageActivity) v.getContext()).toggleLockItem(v1, !isLck);
                    }
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

    public boolean isLock(View view) {
        // A missing tag counts as unlocked; a present one is cast to Boolean.
        return !(view.getTag(R.integer.tag_lock_view) == null) && (boolean) view.getTag(R.integer.tag_lock_view);
    }
}
