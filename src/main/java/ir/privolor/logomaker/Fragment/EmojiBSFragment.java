/*
 * A bottom sheet shows an emoji grid drawn in one of three emoji fonts, chosen by three tabs whose
 * tags name font files. A tab click looks for that font under the download folder and then either
 * renders the grid with it or shows a panel that starts its download through ExtractDataActivity.
 * The adapter marks rows locked through CHk_permission. Tapping an unlocked row sends the emoji
 * text and the current Typeface to the EmojiListener and closes the sheet. onResume replays the
 * last tab click, so a font that has finished downloading is picked up.
 */
package ir.privolor.logomaker.Fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.privolor.logomaker.Activity.ExtractDataActivity;
import ir.privolor.logomaker.PayWebPart.activity.UpgradePlansActivity;
import ir.privolor.logomaker.CHk_permission;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.io.File;
import java.util.ArrayList;

import photoeditor.PhotoEditor;

public class EmojiBSFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private EmojiListener mEmojiListener;
    EmojiAdapter emojiAdapter;
    TextView emj_fb;
    TextView emj_smsng;
    TextView emj_andrd;
    RecyclerView rvEmoji;
    View fr_needDl;
    /**
     * Last tab clicked; onResume clicks it again so the file check reruns.
     */
    View clickedBtn;
    TextView txt_needDl;
    Setting setting;

    public EmojiBSFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvEmoji = view.findViewById(R.id.rvEmoji);
        fr_needDl = view.findViewById(R.id.fr_needDl);
        txt_needDl = view.findViewById(R.id.txt_needDl);
        setting = new Setting(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        rvEmoji.setLayoutManager(layoutManager);
        emojiAdapter = new EmojiAdapter();
        rvEmoji.setAdapter(emojiAdapter);
        emj_fb = view.findViewById(R.id.emj_fb);
        emj_smsng = view.findViewById(R.id.emj_smsng);
        emj_andrd = view.findViewById(R.id.emj_andrd);
        emj_fb.setOnClickListener(this);
        // Each tag is a file name that onClick appends to the "fonts/emoji/" folder in the
        // download path.
        emj_fb.setTag("emoji_facebook.ttf");
        emj_smsng.setOnClickListener(this);
        emj_smsng.setTag("emoji_samsung.ttf");
        emj_andrd.setOnClickListener(this);
        emj_andrd.setTag("emojione-android.ttf");
        // The Android tab is selected by default, which sets clickedBtn and shows either the grid
        // or the download panel when the sheet first opens.
        emj_andrd.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_emoji, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clickedBtn != null) clickedBtn.performClick();
    }

    @Override
    public void onClick(View v) {
        clickedBtn = v;
        String emj = v.getTag().toString();
        // For example, the Samsung tab gives getDlFilesPath() + "fonts/emoji/emoji_samsung.ttf".
        String dlPath = new Setting(getActivity()).getDlFilesPath() + "fonts/emoji/" + emj;
        File f = new File(dlPath);
        if (f.exists()) {
            rvEmoji.setVisibility(View.VISIBLE);
            fr_needDl.setVisibility(View.GONE);
            // Only the Facebook font sets addSpace, which makes a tapped emoji carry three
            // trailing spaces.
            emojiAdapter.setTypeFace(Typeface.createFromFile(f), emj.contains("facebook"));

        } else {
            rvEmoji.setVisibility(View.GONE);
            fr_needDl.setVisibility(View.VISIBLE);
            // The listener is replaced on each miss, so the panel always downloads the font of the
            // tab clicked last.
            fr_needDl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is passed without ".ttf", for example
                    // ".../fonts/emoji/emoji_facebook".
                    ExtractDataActivity.beginDownload(getActivity(), "fonts", dlPath.replace(".ttf", ""));
                }
            });
        }
        // The chosen tab is drawn at full alpha and the other two at 0.5.
        emj_fb.setAlpha(v.getId() == emj_fb.getId() ? 1 : 0.5f);
        emj_smsng.setAlpha(v.getId() == emj_smsng.getId() ? 1 : 0.5f);
        emj_andrd.setAlpha(v.getId() == emj_andrd.getId() ? 1 : 0.5f);
    }

    public void setEmojiListener(EmojiListener mEmojiListener) {
        this.mEmojiListener = mEmojiListener;
    }

    public interface EmojiListener {
        /**
         * Receives the emoji text, padded for the Facebook font, together with the Typeface the
         * grid draws it in.
         */
        void onEmojiClick(String emoji, Typeface tp);

    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
        /**
         * The emoji list is read once when the adapter is created, and row positions index it
         * directly.
         */
        ArrayList<String> emojisList = PhotoEditor.getEmojis(getActivity());

        Typeface tp;
        boolean addSpace = false;
        Setting setting = new Setting(getContext());
        CHk_permission cHk_permission = new CHk_permission(getContext());

        public void setTypeFace(Typeface tp, boolean addSpace) {
            this.tp = tp;
            this.addSpace = addSpace;
            // Every row is rebound, so visible emoji switch to the new font at once.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.txtEmoji.setText(emojisList.get(position));
            // Until a font has been set, rows keep the layout's own typeface.
            if (tp != null)
                holder.txtEmoji.setTypeface(tp);
            // The lock shows when the position is not granted for the "**EMOJI**" key in the
            // "EMOJI" category; the click handler repeats the same check.
            holder.ic_lock.setVisibility( cHk_permission.has(position,"**EMOJI**","EMOJI") ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return emojisList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtEmoji;
            ImageView ic_lock;

            ViewHolder(View itemView) {
                super(itemView);
                txtEmoji = itemView.findViewById(R.id.txtEmoji);
                ic_lock = itemView.findViewById(R.id.ic_lock);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on locked rows do nothing. Unlocked taps go to the listener, or
                        // open UpgradePlansActivity when none is set, and close the sheet either way.
                        if (cHk_permission.has(getAdapterPosition(),"**EMOJI**","EMOJI")) {
                            if (mEmojiListener != null)
                                mEmojiListener.onEmojiClick(emojisList.get(getLayoutPosition()) + (addSpace ? "   " : ""), tp);
                            else
                                getActivity().startActivity(new Intent(getActivity(), UpgradePlansActivity.class));
                            dismiss();
                        }

                    }
                });
            }
        }
    }

}
