/*
 * Builds 100 random logo previews and shows them in a RecyclerView through LogoMakerAdapter, using
 * the title, description and sticker folders passed in the intent extras. For each preview,
 * makeItmes picks a random frame file from a random frame folder and a random sticker file from a
 * random sticker folder. It takes the frame color from the sticker image and falls back to a
 * random palette color when that color is black, then picks a random font. The title must be read
 * before makeItmes runs, because it decides whether Persian or English fonts are offered.
 */
package ir.privolor.logomaker.Activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.Fragment.FrameBSFragment;
import ir.privolor.logomaker.Obj_Adapter.ColorPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.FontPickerAdapter;
import ir.privolor.logomaker.Obj_Adapter.LogoMakerAdapter;
import ir.privolor.logomaker.Obj_Adapter.obj_subj_slctor;
import ir.privolor.logomaker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MakedLogosActivity extends AppCompatActivity {
    RecyclerView rc;
    String title,desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maked_logos);
        rc=findViewById(R.id.rc);
        // The intent must carry extras, and title must be non-null, because cntFaChar calls
        // contains on it.
        title=getIntent().getExtras().getString("title");
        desc=getIntent().getExtras().getString("desc");
        // The list must be non-empty: makeItmes calls nextInt(stk.size()), and Random.nextInt
        // throws IllegalArgumentException for zero.
        ArrayList<obj_subj_slctor> stk= getIntent().getExtras().getParcelableArrayList("stkrs");
        LogoMakerAdapter o=new LogoMakerAdapter(this,makeItmes(stk) ,title,desc);
        rc.setAdapter(o);
    }

    private List<objPrwLogo> makeItmes(ArrayList<obj_subj_slctor> stk) {
        List<objPrwLogo> obj= new ArrayList<>();
       List<obj_subj_slctor> frames=FrameBSFragment.getFrame(true, false);
        List<Integer> colors=new ArrayList<>();
        // Keeps only the first value of each default color pair and drops any whose first value is
        // -6515, leaving the palette used when a sticker yields black.
        for (Integer[] c : new ColorPickerAdapter(this, false).getDefaultColors(false, false)) if (c[0] != -6515) colors.add(c[0]);
        // Picks the "Fa" font set when the title holds any listed Persian letter, otherwise "Eng".
        List<String> fonts=FontPickerAdapter.getDefaultTypefaces(this,(cntFaChar(title))?"Fa":"Eng");
        for (int i = 0; i <100 ; i++) {
            objPrwLogo c = new objPrwLogo();
            c.type=1;
            // Every frame folder listing must be non-empty, for the same nextInt reason as the
            // sticker list.
            List<String> fm =Extera.listAssetFiles(this, frames.get(new Random().nextInt(frames.size())).folderPath);
            c.frame=fm.get(new Random().nextInt(fm.size()));
            List<String> tmp_s =Extera.listFiles(stk.get(new Random().nextInt(stk.size())).folderPath);
            c.logo = tmp_s.get(new Random().nextInt(tmp_s.size()));
            // The frame is tinted from the chosen sticker's bitmap, so frame and logo colors
            // match.
            c.frameColor=Extera.getColorFromImage(Extera.getBitmapFile(this,c.logo));
            // A black result is swapped for a random palette color.
            if(c.frameColor==Color.BLACK)
                c.frameColor=colors.get(new Random().nextInt(colors.size()));
            // Font entries are file paths, loaded with Typeface.createFromFile on each pick.
            c.font=Typeface.createFromFile(fonts.get(new Random().nextInt(fonts.size())));
            obj.add(c);
        }
        return obj;
    }

    /**
     * Returns true at the first listed letter found; for example "Logo ب" gives true and "Logo"
     * gives false.
     */
    private boolean cntFaChar(String text) {
       return text.contains("ا")|| text.contains("ب")|| text.contains("پ")|| text.contains("ت")|| text.contains("ث")||
               text.contains("ج")|| text.contains("چ")|| text.contains("ح")|| text.contains("خ")|| text.contains("د")||
               text.contains("ذ")|| text.contains("ر")|| text.contains("ز")|| text.contains("ژ")|| text.contains("س")||
               text.contains("ش")|| text.contains("ص")|| text.contains("ض")|| text.contains("ط")|| text.contains("ظ")||
               text.contains("ع")|| text.contains("غ")|| text.contains("ف")|| text.contains("ق")|| text.contains("ک")||
               text.contains("گ")|| text.contains("ل")|| text.contains("م")|| text.contains("ن")|| text.contains("و")||
               text.contains("ه")|| text.contains("ی");
    }

    /**
     * A non-static inner class, so each preview holds a reference to this activity. Here type is
     * always set to 1.
     */
    public class objPrwLogo{
        public int type;
        public String frame;
        public int frameColor;
        public String logo;
        public Typeface font;
    }
}
