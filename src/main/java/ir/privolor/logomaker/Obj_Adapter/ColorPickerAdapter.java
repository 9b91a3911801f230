/*
 * Supplies a palette of start/end color pairs shown in a RecyclerView and reports the pair the
 * user taps. init builds the list once from getDefaultColors, which needs context to be set
 * already because its solid entries resolve color resources. onBindViewHolder draws each pair as a
 * gradient swatch with its position number, and the ViewHolder click handler sends the tapped pair
 * to the registered listener. The first entry is a marker pair that opens ColorPickerDialog
 * instead, so the user can build a custom pair.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.ColorPickerDialog;
import ir.privolor.logomaker.R;

import java.util.ArrayList;
import java.util.List;

import photoeditor.toGradiant;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder>
{

    private LayoutInflater inflater;
    /**
     * Each entry is a two-element array, start color then end color; solid colors repeat the same
     * value in both slots.
     */
    private List<Integer[]> colorPickerColors;
    /**
     * Stays null until setOnColorPickerClickListener is called; clicks are ignored until then.
     */
    private OnColorPickerClickListener onColorPickerClickListener;
    private Context context;
    
    /**
     * isForBKGND is passed through to getDefaultColors, and includeBlackEnd is always true from
     * this path.
     */
    public ColorPickerAdapter(Context context,boolean isForBKGND)
    {
        init(context,isForBKGND);
    }

    private void init(Context context,boolean isForBKGND)
    {
        // context must be set before getDefaultColors runs, since makeColor reads it.
        this.context=context;
        inflater = LayoutInflater.from(context);
        colorPickerColors = getDefaultColors(true,isForBKGND);
    }

    /**
     * This method returns a list of gradient color pairs for the pallet
     *
     * @return List<Integer[]>
     */
    public List<Integer[]> getDefaultColors(boolean includeBlackEnd,boolean isForBKGND)
    {
        // The order is fixed and matters: position 0 is the marker, then the hand-picked
        // gradients, then the solid colors, so the number drawn on each swatch is its index in
        // this list.
        List<Integer[]> colorPickerColors = new ArrayList<>();
        // -6515 in the first slot is the marker that onBindViewHolder draws with the color-lens
        // icon and that the click handler treats as a request to open ColorPickerDialog; this
        // adapter never applies it as a color.
        colorPickerColors.add(new Integer[]{-6515,-6515});
        colorPickerColors.add(new Integer[]{Color.parseColor("#7F8C8D"),Color.parseColor("#000000")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#8B939A"),Color.parseColor("#5B6467")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#F6F2F2"),Color.parseColor("#D9D9D9")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#20DED3"),Color.parseColor("#F6FBA2")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fff3b0"),Color.parseColor("#ca26ff")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#FFF200"),Color.parseColor("#003B64")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#ffdb01"),Color.parseColor("#0e197d")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f1ca74"),Color.parseColor("#a64db6")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#eece13"),Color.parseColor("#b210ff")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#FFDD00"),Color.parseColor("#FBB034")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fccf31"),Color.parseColor("#f55555")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#d53369"),Color.parseColor("#daae51")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fec163"),Color.parseColor("#de4313")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fdd819"),Color.parseColor("#e80505")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#feb692"),Color.parseColor("#ea4555")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fff6b7"),Color.parseColor("#f6416c")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#fad7a1"),Color.parseColor("#e96d71")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f6ceec"),Color.parseColor("#d939cd")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#FF928B"),Color.parseColor("#FFAC81")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f05f57"),Color.parseColor("#360940")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#B91372"),Color.parseColor("#6B0F1A")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#B82E1F"),Color.parseColor("#000000")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#FC466B"),Color.parseColor("#3F5EFB")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#00d2ff"),Color.parseColor("#3a47d5")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#5efce8"),Color.parseColor("#736efe")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#92ffc0"),Color.parseColor("#002661")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#90f7ec"),Color.parseColor("#32ccbc")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#1CB5E0"),Color.parseColor("#000851")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#52e5e7"),Color.parseColor("#130cb7")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#00C9FF"),Color.parseColor("#92FE9D")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#0700b8"),Color.parseColor("#00ff88")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f8ff00"),Color.parseColor("#3ad59f")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#81fbb8"),Color.parseColor("#28c76f")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#a0fe65"),Color.parseColor("#fa016d")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#79f1a4"),Color.parseColor("#0e5cad")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#9ebd13"),Color.parseColor("#008552")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#D65BCA"),Color.parseColor("#21D190")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#efd5ff"),Color.parseColor("#515ada")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#ce9ffc"),Color.parseColor("#7367f0")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#3F2B96"),Color.parseColor("#A8C0FF")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#e2b0ff"),Color.parseColor("#9f44d3")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f761a1"),Color.parseColor("#8c1bab")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#f97794"),Color.parseColor("#623aa2")});
        colorPickerColors.add(new Integer[]{Color.parseColor("#43cbff"),Color.parseColor("#9708cc")});

        // Black and daynight_bg are added only when includeBlackEnd is true, which shifts every
        // later index by two; when it is false, the green entry follows the last gradient
        // directly.
        if (includeBlackEnd)colorPickerColors.add(makeColor(R.color.black));
        if (includeBlackEnd)colorPickerColors.add(makeColor(R.color.daynight_bg));
        // Solid colors come from resources, each turned into a flat pair by makeColor.
        colorPickerColors.add(makeColor(R.color.green_color_picker));
        colorPickerColors.add(makeColor(R.color.green_low_color_picker));
        colorPickerColors.add(makeColor(R.color.yellow_green_color_picker));
        colorPickerColors.add(makeColor(R.color.yellow_color_picker));
        colorPickerColors.add(makeColor(R.color.yellow_or_color_picker));
        colorPickerColors.add(makeColor(R.color.orange_color_picker));
        colorPickerColors.add(makeColor(R.color.red_orange_color_picker));
        colorPickerColors.add(makeColor(R.color.red_color_picker));
        colorPickerColors.add(makeColor(R.color.purple_color_picker));
        colorPickerColors.add(makeColor(R.color.violet_color_picker));
        colorPickerColors.add(makeColor(R.color.blue_color_picker));
        colorPickerColors.add(makeColor(R.color.sky_blue_color_picker));
        colorPickerColors.add(makeColor(R.color.brown_color_picker));

        return colorPickerColors;
    }
    /**
     * Resolves a color resource against the stored context and duplicates it, so the gradient
     * renderer draws a flat color; for example, black becomes {black, black}.
     */
    private Integer[] makeColor(int colorId){
        int color=  ContextCompat.getColor(context,colorId);
        return new Integer[]{color, color};
    }
    /**
     * Resolves two color resources into a start/end pair, in that order.
     */
    private Integer[] makeColor(int startCLR, int endCLR){
        return new Integer[]{ ContextCompat.getColor(context,startCLR),
                ContextCompat.getColor(context,endCLR)};
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Every entry shares one layout; the marker is told apart only in onBindViewHolder.
        View view = inflater.inflate(R.layout.color_picker_item_list2, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount()
    {
        return colorPickerColors.size();
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener)
    {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {

        // The branch is chosen by the first value only. Entries starting with -1565 or -6515 show
        // an icon over a white-to-gray swatch and hide the number, while every other entry shows
        // its own gradient and its index. Because views are recycled, each branch sets the
        // visibility of both the icon and the number.
        if (colorPickerColors.get(position)[0]==-1565){
            holder.clearColor.setVisibility(View.VISIBLE);
            holder.clearColor.setImageResource(R.drawable.ic_invert_colors_off);
            toGradiant.setGradiant(holder.colorPickerView, new Integer[]{Color.WHITE, Color.GRAY});
            holder.number.setVisibility(View.GONE);
        }
        else if (colorPickerColors.get(position)[0]==-6515){
            holder.clearColor.setVisibility(View.VISIBLE);
            holder.clearColor.setImageResource(R.drawable.ic_color_lens);
            toGradiant.setGradiant(holder.colorPickerView, new Integer[]{Color.WHITE, Color.GRAY});
            holder.number.setVisibility(View.GONE);
        }else {
            // Concatenating with an empty string turns the int into text; position 1 is the first
            // real gradient, since position 0 is the marker.
            holder.number.setText(""+ position);
            holder.number.setVisibility(View.VISIBLE);
            holder.clearColor.setVisibility(View.GONE);
            toGradiant.setGradiant(holder.colorPickerView, colorPickerColors.get(position));
        }




    }


    /**
     * A non-static inner class, so its click handler can read the adapter's list, listener and
     * context.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView colorPickerView;
        ImageView clearColor;
        TextView number;
        public ViewHolder(View itemView)
        {
            super(itemView);

            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            clearColor = itemView.findViewById(R.id.clearColor);
            number =  itemView.findViewById(R.id.number);
            // getAdapterPosition is read at click time, so the entry matches the row's current
            // position rather than the one it was bound at.
            itemView.setOnClickListener(view -> {
                if (onColorPickerClickListener == null) {
                    return;
                }
                // The marker entry never reaches the listener as it is; the dialog's two chosen
                // colors are wrapped in a new pair and sent instead.
                if (colorPickerColors.get(getAdapterPosition())[0]==-6515){
                    new ColorPickerDialog(context,
                            (startColor, endColor) ->
                                    onColorPickerClickListener.onColorPickerClickListener(new Integer[]{startColor, endColor}));
                }else {
                    // The listener gets the adapter's own array rather than a copy, so a caller
                    // that keeps and changes it also changes the palette entry.
                    onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(getAdapterPosition()));
                }

            });
        }
    }

    /**
     * Receives a two-element start/end pair; TextEditorDialogFragment stores it and applies it
     * through toGradiant.
     */
    public interface OnColorPickerClickListener
    {
        void onColorPickerClickListener(Integer[]  color);
    }
}
