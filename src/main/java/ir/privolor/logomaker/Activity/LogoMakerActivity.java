/*
 * Collects a brand title, an optional description and at least one subject from a sticker list,
 * then starts MakedLogosActivity with them.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.privolor.logomaker.Obj_Adapter.StickerSelectorAdapter;
import ir.privolor.logomaker.R;

import java.util.ArrayList;

public class LogoMakerActivity extends AppCompatActivity {
    private StickerSelectorAdapter rcAdapter;
    TextInputLayout til_title,til_desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_maker);
        RecyclerView rcSubj=findViewById(R.id.rc_subj);
        // The adapter is kept in a field because onNext reads the selection from it.
        rcSubj.setAdapter(rcAdapter=new StickerSelectorAdapter(this));

        til_title=findViewById(R.id.til_title);
        til_desc=findViewById(R.id.til_desc);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void onNext(View view) {
        // Old errors are cleared first so a field fixed since the last tap loses its message.
        til_title.setError(null);
        til_desc.setError(null);
        // Input is trimmed, so a title of only spaces counts as empty; the description may be
        // empty.
        String title=til_title.getEditText().getText().toString().trim();
        String desc=til_desc.getEditText().getText().toString().trim();

        if (title.length()==0){
            til_title.setError("عنوان برند وارد را وارد نمایید!");
        } else {

            // The selection is put into a new ArrayList because putParcelableArrayListExtra takes
            // an ArrayList.
            ArrayList selectedItems=new ArrayList<>(rcAdapter.getSelectedItms());
            if(selectedItems.size()==0){
                Toast.makeText(this, "حداقل یک موضوع انتخاب نمایید!", Toast.LENGTH_SHORT).show();
            }else{
                Intent intent=new Intent(this,MakedLogosActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("desc",desc);
                // The next screen receives the values under the keys title, desc and stkrs.
                intent.putParcelableArrayListExtra("stkrs",selectedItems);
                startActivity(intent);
            }




        }

    }
}
