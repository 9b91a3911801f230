/*
 * Shows a bottom sheet where the user types text, picks a two-color gradient, an alignment and
 * special characters, then hands the result back through the TextEditor callback. The static show
 * methods pack the starting text, colors, font path and gravity into the arguments. onViewCreated
 * unpacks them into the EditText and wires the color picker and the cancel button. onResume then
 * checks that the downloaded fonts exist, and only then calls initAll, which applies the font,
 * opens the keyboard and wires done, alignment and character picking. mColorCodes, typeFacePath
 * and the EditText's gravity are the shared state that the done button reports.
 */
package ir.privolor.logomaker.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.koushikdutta.async.util.FileUtility;

import ir.privolor.logomaker.Activity.ExtractDataActivity;
import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.FontPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.spsCharPickerAdapter;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.io.File;

import photoeditor.toGradiant;

public class TextEditorDialogFragment extends BottomSheetDialogFragment
{

    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    /**
     * Argument keys; each one is written in show and read back in onViewCreated.
     */
    private static final String EXTRA_GRVITY = "extra_gravity";
    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODEs = "extra_color_code";
    public static final String EXTRA_TYPEFACE_PATH = "extra_type_face_path";

    private EditText mAddTextEditText;
    private InputMethodManager mInputMethodManager;
    private TextView done;
    private Setting setting;
    View fr_needDl;
    TextView txt_needDl;

    /**
     * Receives the finished text; while it is null, the done button closes the sheet without
     * reporting anything.
     */
    private TextEditor mTextEditor;
    /**
     * Font file path: the argument when one is given, otherwise the last font saved in Setting;
     * initAll loads it only when the file exists.
     */
    private String typeFacePath;
    /**
     * Current start/end gradient pair; each color pick replaces it, and done reports it unchanged.
     */
    private Integer[] mColorCodes;

    /**
     * Builds the arguments and shows the sheet under TAG. setCancelable(false) means back presses
     * and outside taps don't close it, so only the cancel and done buttons dismiss it. colorCodes
     * are stored as a primitive int array and boxed again in onViewCreated.
     */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity,
                                                @NonNull String inputText,
                                                @Nullable String typeFacePath,
                                                @Nullable Integer[] colorCodes,
                                                int gravity)
    {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putIntArray(EXTRA_COLOR_CODEs,colorCodes == null ? null : Extera.toIntArray(colorCodes));
        args.putString(EXTRA_TYPEFACE_PATH, typeFacePath);
        args.putInt(EXTRA_GRVITY,gravity);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity)
    {
        // Empty text, no font path (so the saved last font is used), a flat black pair and
        // top-center gravity.
        Integer[] iColorCodes={Color.BLACK,Color.BLACK};
        return show(appCompatActivity, "",
                null,iColorCodes
                ,(Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mAddTextEditText = view.findViewById(R.id.add_text_edit_text);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        done= view.findViewById(R.id.add_text_done_tv);
        fr_needDl= view.findViewById(R.id.fr_needDl);
        txt_needDl= view.findViewById(R.id.txt_needDl);
        setting=new Setting(getActivity());


        //setup the color picker for text color
        RecyclerView addTextColorPickerRecyclerView =  view.findViewById(R.id.add_text_color_picker_recycler_view);
        addTextColorPickerRecyclerView.setHasFixedSize(true);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity(),false);

        // A pick both remembers the pair for done and previews it on the typed text.
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            mColorCodes=colorCode;
            toGradiant.setGradiant(mAddTextEditText,colorCode);

        });
        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);

        //Restore the initial text and its colors from the arguments
        mAddTextEditText.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        // The int array is boxed back into Integer[] to match the picker's type; with no colors,
        // mColorCodes stays null until the user picks one.
        int[] intColorCodes=getArguments().getIntArray(EXTRA_COLOR_CODEs);
        if (intColorCodes!=null){
            mColorCodes=new Integer[intColorCodes.length];
            for (int i = 0; i < intColorCodes.length; i++) {
                mColorCodes[i]=intColorCodes[i];
            }
            toGradiant.setGradiant(mAddTextEditText,mColorCodes);
        }

        int mGravity=getArguments().getInt(EXTRA_GRVITY);
        mAddTextEditText.setGravity(mGravity);

        TextView txtAlign=  view.findViewById(R.id.text_align);

        // Subtracting Gravity.TOP (48) leaves the horizontal part when the vertical part is TOP.
        // For the default TOP|CENTER_HORIZONTAL, 49 - 48 = 1, which shows align_center; any value
        // other than RIGHT or LEFT also shows align_center.
        int currentGravity=mAddTextEditText.getGravity()-Gravity.TOP;
        txtAlign.setText(getString(currentGravity== Gravity.RIGHT?R.string.align_right:
                currentGravity== Gravity.LEFT?R.string.align_left:R.string.align_center));

        view.findViewById(R.id.add_text_cansel_tv).setOnClickListener(v -> {

            //Close the keyboard
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
        });
        // Resolved here but applied only in initAll, which runs from onResume after this method.
        String sTypeFacePath=getArguments().getString(EXTRA_TYPEFACE_PATH);
        typeFacePath=sTypeFacePath==null
                ?  setting.getTextEditorLastSlctdFont()
                :sTypeFacePath;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    /**
     * Runs from onResume only once the font check passes, so it runs again on each resume and sets
     * the listeners and keyboard state each time.
     */
    private void initAll() {
        if (new File(typeFacePath).exists()) {
            mAddTextEditText.setTypeface(Typeface.createFromFile(typeFacePath));
        }
         //Make a call before showing the keyboard otherwise the window will
        // not respond to the keyboard
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        done.setOnClickListener(v -> {
            //Again as above call this for hide the keyboard
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The EditText can still be read after dismiss, so the text is taken afterwards; empty
            // text or no listener ends without a callback.
            dismiss();
            String inputText = mAddTextEditText.getText().toString();
            if (!TextUtils.isEmpty(inputText) && mTextEditor != null)
                mTextEditor.onDone(inputText, mColorCodes,typeFacePath,mAddTextEditText.getGravity());
        });
        getView().findViewById(R.id.text_align).setOnClickListener(v->{

            // Cycles right to center to left to right, and the label names the alignment just set.
            // For example, from TOP|RIGHT, 53 - 48 = 5 is RIGHT, so the gravity becomes
            // CENTER_HORIZONTAL and the label becomes align_center.
            int currentGravity=mAddTextEditText.getGravity()-Gravity.TOP;
            int newGravity=currentGravity== Gravity.RIGHT?Gravity.CENTER_HORIZONTAL:
                    currentGravity==Gravity.CENTER_HORIZONTAL?Gravity.LEFT:Gravity.RIGHT;
            mAddTextEditText.setGravity(newGravity);
            ((TextView) v).setText(getString(currentGravity== Gravity.RIGHT?R.string.align_center:
                    currentGravity== Gravity.LEFT?R.string.align_right:R.string.align_left));
        });

        RecyclerView rv_sps_char=getView().findViewById(R.id.rv_sps_char);
        rv_sps_char.setHasFixedSize(true);

        // Each tapped special character is appended at the end of the text, not at the cursor.
        spsCharPickerAdapter charPickerAdapter = new spsCharPickerAdapter(getActivity(),
                selectedChar -> mAddTextEditText.append(selectedChar));
        rv_sps_char.setAdapter(charPickerAdapter);

        //Focus the text input
        mAddTextEditText.requestFocus();
    }

    /**
     * Runs after onViewCreated, so setting, fr_needDl and typeFacePath are ready. If the fonts are
     * missing, the editor stays unwired and the download banner is shown instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkDLdItms()) {
            initAll();
        }
    }

    private boolean checkDLdItms() {
        // While the "oldFonts1" first-run flag reads true, the old font folders under the download
        // path are deleted before the check.
        if (setting.getIsFrst("oldFonts1", true)){
            FileUtility.deleteDirectory(new File(setting.getDlFilesPath()+"/fonts/Fa"));
            FileUtility.deleteDirectory(new File(setting.getDlFilesPath()+"/fonts/Eng"));
            FileUtility.deleteDirectory(new File(setting.getDlFilesPath()+"/fonts1-2"));

        }
        // An empty "Fa" typeface list counts as fonts not downloaded; tapping the banner starts
        // the "fonts" download into fonts3-1 under the download path.
        if (FontPickerAdapter.getDefaultTypefaces(getContext(), "Fa").size()==0){
            fr_needDl.setVisibility(View.VISIBLE);
            fr_needDl.setOnClickListener(view ->
                    ExtractDataActivity.beginDownload(getActivity(), "fonts",setting.getDlFilesPath() + "/fonts3-1"));
            return false;
        }else {
            fr_needDl.setVisibility(View.GONE);
            return true;
        }
    }

    public void setOnTextEditorListener(TextEditor textEditor)
    {
        mTextEditor = textEditor;
    }

    /**
     * Callback for the done button, with the text, the gradient pair (which may be null), the font
     * path and the EditText gravity.
     */
    public interface TextEditor
    {
        void onDone(String inputText, Integer[] colorCode, String typeFacePath, int gravity);
    }
}
