/*
 * A dialog picks a frame image from asset folders, one tab per pack from getFrame. Selecting a tab
 * builds a FrameAdapter over that folder's files. Files whose path contains "_colorable_" are
 * drawn through GradiantFilterTransformation with the colors last chosen in the color strip.
 * Tapping an unlocked frame sends its bitmap, plus the colors for colorable frames, to the
 * FrameListener and closes the dialog, while a locked frame goes to Extera.unlockItem. Tapping the
 * root view outside the lists also closes the dialog.
 */
package ir.privolor.logomaker.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.GradiantFilterTransformation;
import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.obj_subj_slctor;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FrameBSFragment extends AppCompatDialogFragment {
    private FrameListener frameListner;
    private RecyclerView rc;
    private RecyclerView rc_colors;
    private TabLayout tabs;
    private FrameAdapter frameAdapter;


    public FrameBSFragment() {
    }

    /**
     * The packs come in a fixed order. withoutRuban drops the first pack and withColorableRuban
     * inserts the colorable ruban pack, so (false, true) gives six packs and (true, false) gives
     * four. Each entry names an asset folder and an icon file inside it.
     */
    public static List<obj_subj_slctor> getFrame(boolean withoutRuban, boolean withColorableRuban) {
        List<obj_subj_slctor> res = new ArrayList<>();

        if (!withoutRuban)
            res.add(new obj_subj_slctor("", "frame/frame_with_ruban", "19853_08.png"));
        res.add(new obj_subj_slctor("", "frame/frame_abstract", "110_01.png"));
        res.add(new obj_subj_slctor("", "frame/frame_colorful", "15196_06.png"));
        if (withColorableRuban)
            res.add(new obj_subj_slctor("", "frame/ruban_colorable_", "43_19.png"));
        res.add(new obj_subj_slctor("", "frame/frame_colorable_blue", "67770_52.png"));
        res.add(new obj_subj_slctor("", "frame/frame_colorable_basic", "frame_basic_icon.png"));


        return res;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_frame, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When an adapter already exists, this only rebinds it, so lock icons are checked again
        // after the user returns from an unlock flow.
        selectTab(Objects.requireNonNull(tabs.getTabAt(tabs.getSelectedTabPosition())), false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rc = view.findViewById(R.id.rvEmoji);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rc.setLayoutManager(layoutManager);
        tabs = view.findViewById(R.id.tabs);
        rc_colors = view.findViewById(R.id.rc_colors);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity(), true);
        // frameAdapter exists by the time of a pick, because onViewCreated selects a tab before
        // the dialog is shown.
        colorPickerAdapter.setOnColorPickerClickListener(colors -> {
            frameAdapter.changeColor(colors);
        });
        rc_colors.setAdapter(colorPickerAdapter);

        // The tabs are added before the listener is attached, so adding them builds no adapter;
        // the explicit select further down builds the first one.
        initPacks(tabs);
        Extera.changeTabsFont(tabs, getActivity());
        tabs.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The dialog starts on the last pack, which for getFrame(false, true) is the basic
        // colorable frames.
        tabs.getTabAt(tabs.getTabCount() - 1).select();

        // Scrolling is deferred by 200 ms on a Handler, so the tab strip scrolls to the last tab
        // after the view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabs.setScrollPosition(tabs.getTabCount() - 1, 0f, true);
            }
        }, 200);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * With alluserSelect false and an adapter present, the rows are only rebound. Otherwise a new
     * adapter is built for the tab's folder tag and the color strip is dimmed when the folder is
     * not colorable. For example, "frame/ruban_colorable_" gives alpha 1 and
     * "frame/frame_abstract" gives 0.3. The strip stays clickable while dimmed.
     */
    private void selectTab(TabLayout.Tab selectedTab, boolean alluserSelect) {

        if (selectedTab == null) return;
        if (frameAdapter != null && !alluserSelect) frameAdapter.notifyDataSetChanged();
        else {


            String folder = selectedTab.getTag().toString();
            frameAdapter = new FrameAdapter(getActivity(), folder);
            rc.setAdapter(frameAdapter);
            rc_colors.setAlpha(folder.contains("_colorable_") ? 1 : 0.3f);
        }
    }

    private void initPacks(TabLayout tabs) {
        // The try wraps the whole loop, so an IOException on one pack's icon stops the packs after
        // it from being added.
        try {
            for (obj_subj_slctor pack : FrameBSFragment.getFrame(false, true)) {

                // The tab icon is decoded from the pack's icon asset, and the folder path is kept
                // as the tag that selectTab reads.
                tabs.addTab(tabs.newTab().setText(pack.title).setTag(pack.folderPath).
                        setIcon(Drawable.createFromStream(
                                getActivity().getAssets()
                                        .open(
                                                pack.folderPath + "/" + pack.frstImg)
                                , null)));


            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setFrameiListener(FrameListener frameListner) {
        this.frameListner = frameListner;
    }

    public interface FrameListener {
        void onFrameClick(Bitmap bitmap, Integer[] colors);
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
        List<String> framgeList;
        Setting setting;
        CHk_permission cHk_permission;

        public FrameAdapter(Context context, String folderPath) {
            framgeList = Extera.listAssetFiles(context, folderPath);
            setting = new Setting(context);
            cHk_permission = new CHk_permission(context);
        }

        @NonNull
        @Override
        public FrameAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame, parent, false);
            FrameAdapter.ViewHolder viewHolder = new FrameAdapter.ViewHolder(view);
            return viewHolder;
        }

        /**
         * Both entries hold the same starting value until changeColor swaps in the picked colors.
         */
        Integer[] colorCode = new Integer[]{-1565, -1565};

        @Override
        public void onBindViewHolder(@NonNull FrameAdapter.ViewHolder holder, int position) {
            String s = framgeList.get(position);
            // The tint is decided per file path, so every file in a "_colorable_" folder is
            // tinted.
            if (s.contains("_colorable_"))
                Glide.with(holder.imgSticker).load(Uri.parse("file:///android_asset/" + s)).transform(new GradiantFilterTransformation(colorCode)).into(holder.imgSticker);
            else
                Glide.with(holder.imgSticker).load(Uri.parse("file:///android_asset/" + s)).into(holder.imgSticker);

            // The lock check uses the position and the asset path in the "FRAME" category, which
            // is the same check the click handler makes.
            holder.ic_lock.setVisibility(cHk_permission.has(position, s, "FRAME") ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return framgeList.size();
        }

        public void changeColor(Integer[] colors) {
            colorCode = colors;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgSticker;
            ImageView bg;
            ImageView ic_lock;

            ViewHolder(View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.imgSticker);
                bg = itemView.findViewById(R.id.bg);
                ic_lock = itemView.findViewById(R.id.ic_lock);
                // Each holder loads the transparent_n drawable once into its bg image when the
                // holder is created.
                Glide.with(bg).load(R.drawable.transparent_n).into(bg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = framgeList.get(getAdapterPosition());

                        if (cHk_permission.has(getAdapterPosition(), s, "FRAME")) {
                            if (frameListner != null) {
                                // The bitmap is decoded from the asset only at tap time. Colors
                                // are passed for colorable frames and null for all others.
                                frameListner.onFrameClick(Extera.getBitmapFromAsset(v.getContext(), s), s.contains("_colorable_") ? colorCode : null);
                            }
                            dismiss();
                        } else {
                            // The dialog stays open for a locked frame, and onResume later rebinds
                            // the rows so a granted unlock clears the lock icon.
                            Extera.unlockItem(getActivity(), s);
                        }
                    }
                });
            }
        }
    }

}
