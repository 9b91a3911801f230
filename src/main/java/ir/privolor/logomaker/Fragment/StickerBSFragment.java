/*
 * Shows a dialog that lets the user pick a sticker or logo image from downloaded packs and hands
 * it to a listener as a bitmap. The "TYPE" argument decides which tabs are built. Each pack tab
 * carries its folder path as its tag, and the last tab, tagged "FAV", reads starred entries from
 * the database. Selecting a tab either fills a StickerAdapter grid from that folder or from the
 * starred list, or shows a panel asking the user to download. The adapter checks access per item,
 * greys out locked items, toggles stars through DBAdapter and, on click, passes the bitmap (plus
 * the current color code for logos) to the listener and then dismisses.
 */
package ir.privolor.logomaker.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import ir.privolor.logomaker.Activity.ExtractDataActivity;
import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.GradiantFilterTransformation;
import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.DBAdapter;
import ir.privolor.logomaker.Obj_Adapter.obj_subj_slctor;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

/**
 * Needs a "TYPE" argument before its view is created. setting is built in onAttach and used by
 * initPacks during onViewCreated, so the attach-before-view order of the fragment lifecycle is
 * what makes the paths available.
 */
public class StickerBSFragment extends AppCompatDialogFragment {

    /**
     * Receives the chosen image. It may be null, in which case clicking an accessible item only
     * closes the dialog.
     */
    private StickerListener mStickerListener;
    /**
     * Read from the arguments in onViewCreated. initPacks only builds tabs for "STICKER_V2" and
     * "LOGOS_V2", and the value is also passed to the access check, the star database and the
     * download screen.
     */
    private String Type;
    private RecyclerView rvEmoji, rc_colors;
    /**
     * Icon inside the fr_needDl panel, shown for pack tabs and hidden for the favourites tab,
     * where fr_not_found is shown instead.
     */
    private View fr_ic_dl;
    private View fr_not_found;
    private View fr_needDl;
    private TabLayout tabs;
    private TextView txt_needDl;
    private Setting setting;
    /**
     * Adapter of the visible grid. It is set to null whenever the download panel is shown, so
     * color picks made then have nothing to recolor.
     */
    private StickerAdapter stickerAdapter;

    /**
     * Builds the sticker pack list. Each entry holds a localized title, a folder under the
     * download path's "stickers_v2" directory, and a file path relative to that folder that
     * initPacks joins with "/" to load the tab icon. It is static and needs only a Setting and a
     * Context.
     */
    public static List<obj_subj_slctor> getStickers(Setting setting, Context context) {
        List<obj_subj_slctor> list = new ArrayList<>();
        list.add(new obj_subj_slctor(context.getString(R.string.weather), setting.getDlFilesPath() + "/stickers_v2/weather", "b&w/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.transport), setting.getDlFilesPath() + "/stickers_v2/transport", "color/008-cabriolet.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.sport), setting.getDlFilesPath() + "/stickers_v2/sport", "line_c/Football-Shoes.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.hotel), setting.getDlFilesPath() + "/stickers_v2/hotel", "b&w/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.cleaning), setting.getDlFilesPath() + "/stickers_v2/cleaning", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.building), setting.getDlFilesPath() + "/stickers_v2/building", "/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.laser), setting.getDlFilesPath() + "/stickers_v2/laser", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.homekitchen), setting.getDlFilesPath() + "/stickers_v2/homekitchen", "color_2/033-cupboard.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.flowers), setting.getDlFilesPath() + "/stickers_v2/flower", "color_1/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.firestations), setting.getDlFilesPath() + "/stickers_v2/firestations", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.space), setting.getDlFilesPath() + "/stickers_v2/space", "line_c/space-shuttle-launch.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.eshop), setting.getDlFilesPath() + "/stickers_v2/eshop", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.food), setting.getDlFilesPath() + "/stickers_v2/food", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.love), setting.getDlFilesPath() + "/stickers_v2/love", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.jewelry), setting.getDlFilesPath() + "/stickers_v2/jewelry", "color/031-ring-1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.stkr_design), setting.getDlFilesPath() + "/stickers_v2/design", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.multimedia), setting.getDlFilesPath() + "/stickers_v2/multimedia", "color_1/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.industry), setting.getDlFilesPath() + "/stickers_v2/industry", "b&w/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.restaurant), setting.getDlFilesPath() + "/stickers_v2/restaurant", "color_2/029-pizza-1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.family), setting.getDlFilesPath() + "/stickers_v2/family", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.animal), setting.getDlFilesPath() + "/stickers_v2/animal", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.accounting), setting.getDlFilesPath() + "/stickers_v2/accounting", "b&w_1/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.celebrations), setting.getDlFilesPath() + "/stickers_v2/celebrations", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.medical), setting.getDlFilesPath() + "/stickers_v2/medical", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.travel), setting.getDlFilesPath() + "/stickers_v2/travel", "color_1/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.sweets), setting.getDlFilesPath() + "/stickers_v2/sweets", "color_2/035-cake-1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.game), setting.getDlFilesPath() + "/stickers_v2/game", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.energy), setting.getDlFilesPath() + "/stickers_v2/energy", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.inventory), setting.getDlFilesPath() + "/stickers_v2/inventory", "line_c/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.security), setting.getDlFilesPath() + "/stickers_v2/security", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.alphanumber_blue), setting.getDlFilesPath() + "/stickers_v2/alphanumber_blue", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.communication), setting.getDlFilesPath() + "/stickers_v2/communication", "color_1/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.barber), setting.getDlFilesPath() + "/stickers_v2/barber", "color_2/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.school), setting.getDlFilesPath() + "/stickers_v2/school", "color_3/001-pencil.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.business), setting.getDlFilesPath() + "/stickers_v2/business", "color_2/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.fashion), setting.getDlFilesPath() + "/stickers_v2/fashion", "color/1.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.maternity), setting.getDlFilesPath() + "/stickers_v2/maternity", "color_2/027-rattle.lwavem"));
        list.add(new obj_subj_slctor(context.getString(R.string.tools), setting.getDlFilesPath() + "/stickers_v2/tools", "color_1/1.lwavem"));

        return list;
    }

    /**
     * Must be called before the user taps an item for the result to be delivered.
     */
    public void setStickerListener(StickerListener mStickerListener) {
        this.mStickerListener = mStickerListener;
    }

    /**
     * code is the current color code for logos and null for stickers, as chosen in the item click
     * handler.
     */
    public interface StickerListener {
        void onStickerClick(Bitmap bitmap, Integer[] code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the no-title DialogTheme style is in place before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sticker, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here because initPacks, run later from onViewCreated, needs getDlFilesPath for
        // every tab tag and icon.
        setting = new Setting(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Type = getArguments().getString("TYPE");
        rvEmoji = view.findViewById(R.id.rvEmoji);

        fr_ic_dl = view.findViewById(R.id.fr_ic_dl);
        fr_not_found = view.findViewById(R.id.fr_not_found);
        fr_needDl = view.findViewById(R.id.fr_needDl);
        txt_needDl = view.findViewById(R.id.txt_needDl);

        tabs = view.findViewById(R.id.tabs);
        rc_colors = view.findViewById(R.id.rc_colors);
        // Tabs are added before the listener is registered, so the automatic selection of the
        // first added tab does not trigger selectTab.
        initPacks(tabs);
        Extera.changeTabsFont(tabs, getActivity());
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

        // Selecting the last tab fires the listener registered above, which runs selectTab with
        // forceReload true. In both tab layouts built by initPacks, the last tab is the favourites
        // tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();

        // The scroll is posted with a 200 ms delay so it runs after the tab strip has had time to
        // lay out. Handler() binds to the looper of the thread running onViewCreated, which is the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabs.setScrollPosition(tabs.getTabCount() - 1, 0f, true);
            }
        }, 200);

        // Only logos get a color picker. Each pick is forwarded to the current adapter, which
        // stores the code and redraws every item.
        if (Type.equals("LOGOS_V2")) {
            ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity(), true);
            colorPickerAdapter.setOnColorPickerClickListener(integers -> {
                if (stickerAdapter != null) {
                    stickerAdapter.changeColor(integers);
                }
            });
            rc_colors.setAdapter(colorPickerAdapter);
        } else
            rc_colors.setVisibility(View.GONE);

        // A tap on the root view outside the grid closes the dialog.
        view.setOnClickListener(view1 -> dismiss());
    }

    /**
     * The tab tag is either a pack folder path or "FAV". forceReload is true for user tab changes
     * and false when called from onResume.
     */
    private void selectTab(TabLayout.Tab tab, boolean forceReload) {
        if (tab == null) return;

        String path = tab.getTag().toString();

        List<String> files;
        if (path.equals("FAV")) {
            DBAdapter db = new DBAdapter(getActivity());
            db.open();
            files = db.getStars(Type);
            db.close();
        } else files = Extera.listFiles(path);

        // && binds tighter than ||, so the grid is shown when favourites have at least one entry,
        // or when any tab's list has more than five files. For example, a pack folder with 5 files
        // shows the download panel, while favourites with 1 star show the grid.
        if (path.equals("FAV") && files.size() > 0 || files.size() > 5) {
            rvEmoji.setVisibility(View.VISIBLE);
            fr_needDl.setVisibility(View.GONE);

            // On resume with an existing adapter, the newly read files list is not passed in. The
            // adapter rebinds its own list, which re-runs the access check and the lock and star
            // display for each item.
            if (stickerAdapter == null || forceReload) {
                stickerAdapter = new StickerAdapter(files, getActivity(), Type);
                rvEmoji.setAdapter(stickerAdapter);
            } else stickerAdapter.notifyDataSetChanged();
        } else {
            // Clearing the adapter means color picks are ignored while the panel shows, and the
            // next selectTab call builds a fresh adapter even without forceReload.
            stickerAdapter = null;
            rvEmoji.setVisibility(View.GONE);
            fr_needDl.setVisibility(View.VISIBLE);

            fr_not_found.setVisibility(path.equals("FAV") ? View.VISIBLE : View.GONE);
            fr_ic_dl.setVisibility(path.equals("FAV") ? View.GONE : View.VISIBLE);
            txt_needDl.setText(path.equals("FAV") ? R.string.no_fav : R.string.dl_contents);
            // The download screen gets the lower-cased type, e.g. "LOGOS_V2" becomes "logos_v2",
            // matching the directory names used in the tab paths, together with the tab's path.
            // This listener is also attached when the favourites tab shows the panel.
            fr_needDl.setOnClickListener(view -> ExtractDataActivity.beginDownload(getActivity(), Type.toLowerCase(), path));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the current tab without forcing a reload, so returning from the download or
        // unlock screens refreshes what is shown. requireNonNull fails at once if no tab is
        // selected.
        TabLayout.Tab selected = tabs.getTabAt(tabs.getSelectedTabPosition());
        Objects.requireNonNull(selected);
        selectTab(selected, false);
    }

    /**
     * Each tab's tag is its folder path, and its icon is decoded from one file inside that folder.
     * Drawable.createFromPath returns null when the file cannot be decoded, so packs not yet
     * downloaded get tabs without icons. Any exception is printed and the tabs added up to that
     * point are kept.
     */
    private void initPacks(TabLayout tabs) {
        Context context = tabs.getContext();
        try {
            switch (Type) {
                case "STICKER_V2":
                    for (final obj_subj_slctor slctor : getStickers(setting, context))
                        tabs.addTab(tabs.newTab().setText(slctor.title).setTag(slctor.folderPath).setIcon(Drawable.createFromPath(slctor.folderPath + "/" + slctor.frstImg)));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_favorite)).setTag("FAV").setIcon(R.drawable.ic_star));
                    break;

                case "LOGOS_V2":
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_animal)).setTag(setting.getDlFilesPath() + "/logos_v2/animal").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/animal/color_1/9.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_birthday)).setTag(setting.getDlFilesPath() + "/logos_v2/birthday").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/birthday/color_1/4.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_bluepack)).setTag(setting.getDlFilesPath() + "/logos_v2/bluepack237").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/bluepack237/line_o/1.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_business)).setTag(setting.getDlFilesPath() + "/logos_v2/business").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/business/color_1/2.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_car)).setTag(setting.getDlFilesPath() + "/logos_v2/car").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/car/color_1/1.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.colorpack31)).setTag(setting.getDlFilesPath() + "/logos_v2/colorpack4").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/colorpack4/color_1/6.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_colorpack125)).setTag(setting.getDlFilesPath() + "/logos_v2/colorpack123").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/colorpack123/color_1/2.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_education)).setTag(setting.getDlFilesPath() + "/logos_v2/education").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/education/color_1/3.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_heart)).setTag(setting.getDlFilesPath() + "/logos_v2/heart").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/heart/color_1/2.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_home)).setTag(setting.getDlFilesPath() + "/logos_v2/home").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/home/b&w/1.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_law)).setTag(setting.getDlFilesPath() + "/logos_v2/law").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/law/color_1/4.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_music)).setTag(setting.getDlFilesPath() + "/logos_v2/music").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/music/color_1/4.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_health)).setTag(setting.getDlFilesPath() + "/logos_v2/peace").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/peace/color_1/1(copy).lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_slim)).setTag(setting.getDlFilesPath() + "/logos_v2/slim").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/slim/line_o/Vector_Mandala_Logo_Elements-04.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_pak293)).setTag(setting.getDlFilesPath() + "/logos_v2/pak1").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/pak1/b&w/object001.lwavem")));
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_islamic)).setTag(setting.getDlFilesPath() + "/logos_v2/islam1").setIcon(Drawable.createFromPath(setting.getDlFilesPath() + "/logos_v2/islam1/color_2/hazrate-abbas.lwavem")));
                    // The favourites tab comes last, which onViewCreated relies on when it selects
                    // the final tab.
                    tabs.addTab(tabs.newTab().setText(getString(R.string.l_favorite)).setTag("FAV").setIcon(R.drawable.ic_star));
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads the fragment's Type and listener and can call dismiss and
     * getActivity directly.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

        private List<String> stickerList;
        /**
         * Holds star flags in step with stickerList, same index for the same file. It is filled
         * once in the constructor and updated in place by the star click.
         */
        private List<Boolean> starList;
        String type;
        Setting setting;
        CHk_permission cHk_permission;
        Activity act;
        DBAdapter db;
        /**
         * The starting two-element code handed to GradiantFilterTransformation until changeColor
         * replaces it. For logos it is also the code sent with onStickerClick.
         */
        Integer[] colorCode = {-1565, -1565};

        /**
         * Opens the database once and queries hasStar for every file before closing it, on the
         * calling thread, so construction time grows with the list size.
         */
        public StickerAdapter(List<String> stickerList, Activity act, String type) {
            this.stickerList = stickerList;
            this.setting = new Setting(act);
            this.type = type;
            this.act = act;
            cHk_permission = new CHk_permission(act);

            starList = new ArrayList<>();
            db = new DBAdapter(act);
            db.open();
            for (String f : stickerList)
                starList.add(db.hasStar(f));
            db.close();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String path = stickerList.get(position);
            // Access is checked on every bind with the item's position, path and the fragment's
            // Type. An accessible item is tinted with the current color code and shows its star. A
            // locked item is drawn in grayscale with the lock icon and no star.
            boolean hasAccess = cHk_permission.has(position, path, Type);

            if (hasAccess)
                Glide.with(holder.imgSticker).load(path).transform(new GradiantFilterTransformation(colorCode)).into(holder.imgSticker);
            else
                Glide.with(holder.imgSticker).load(path).transform(new GrayscaleTransformation()).into(holder.imgSticker);

            holder.ic_lock.setVisibility(hasAccess ? View.GONE : View.VISIBLE);
            if (hasAccess) {
                // Uses the cached flag rather than querying the database on each bind.
                holder.ic_star.setImageResource(starList.get(position) ? R.drawable.ic_star : R.drawable.ic_star_border);
                holder.ic_star.setVisibility(View.VISIBLE);
            } else holder.ic_star.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }

        /**
         * Replacing the array and notifying every item makes each accessible item reload with a
         * new GradiantFilterTransformation built from the code.
         */
        public void changeColor(Integer[] code) {
            colorCode = code;
            notifyDataSetChanged();
        }

        /**
         * Click listeners are attached once per holder and read getAdapterPosition at click time,
         * so they follow whichever item the holder is currently bound to.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgSticker, ic_lock;
            CardView card;
            TextView path;
            ImageView ic_star;

            ViewHolder(View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.imgSticker);
                ic_lock = itemView.findViewById(R.id.ic_lock);
                card = itemView.findViewById(R.id.card);
                path = itemView.findViewById(R.id.path);

                ic_star = itemView.findViewById(R.id.ic_star);
                // Repeats the access check at click time, so a locked item's star routes to
                // unlocking instead of the database.
                ic_star.setOnClickListener(view -> {
                    String f = stickerList.get(getAdapterPosition());
                    boolean hasAccess = cHk_permission.has(getAdapterPosition(), f, Type);

                    if (hasAccess) {
                        // db is assigned in the constructor, so this branch only creates a new one
                        // if the field was cleared.
                        if (db == null)
                            db = new DBAdapter(view.getContext());
                        db.open();

                        // Replaces the flag at this position with the value toggleStar returns,
                        // then redraws only that item so its star icon flips.
                        starList.remove(getAdapterPosition());
                        starList.add(getAdapterPosition(), db.toggleStar(f, type));

                        db.close();
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        // Locked items go to the unlock flow with the file path. After returning,
                        // onResume rebinds the grid so a newly unlocked item loses its lock.
                        Extera.unlockItem(getActivity(), f);
                    }
                });

                itemView.setOnClickListener(view -> {
                    String f = stickerList.get(getAdapterPosition());
                    boolean hasAccess = cHk_permission.has(getAdapterPosition(), f, Type);

                    if (hasAccess) {
                        if (mStickerListener != null) {
                            // The bitmap is decoded from the file only when tapped. Stickers send
                            // a null code, and the dialog dismisses even when no listener is set.
                            Bitmap b = Extera.getBitmapFile(view.getContext(), f);
                            mStickerListener.onStickerClick(b, Type.equals("LOGOS_V2") ? colorCode : null);
                        }
                        dismiss();
                    } else {
                        // The same unlock flow as the star click, so a tap on a locked image never
                        // reaches the listener.
                        Extera.unlockItem(getActivity(), f);
                    }
                });
            }
        }
    }
}
