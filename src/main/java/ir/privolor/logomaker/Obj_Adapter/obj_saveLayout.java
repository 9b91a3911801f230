/*
 * Extends the undo snapshot with a layer's layout size, visibility and a type label, so a saved
 * layout restores its dimensions as well as its transform.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.view.View;
import android.view.ViewGroup;

public class obj_saveLayout extends obj_undoRedo {
    private String view_type;
    public int visible;
    public int width, height;
    public String bitmapPath;

    public obj_saveLayout(View view, String view_type) {
        super(view, obj_undoRedo.TYPE_ADD_VIEW);
        this.view_type = view_type;
    }

    @Override
    public void GoView() {
        // Returns quietly for a snapshot with no view; the base GoView would otherwise fail on it.
        if (view == null) return;
        ViewGroup.LayoutParams par = view.getLayoutParams();
        // Width and height come from getWidth and getHeight, so restoring fixes the layer at those
        // pixel sizes.
        par.width = width;
        par.height = height;
        view.setLayoutParams(par);
        view.setVisibility(visible);
        super.GoView();
    }

    @Override
    public obj_undoRedo setViewInfo() {
        width = view.getWidth();
        height = view.getHeight();
        visible = view.getVisibility();
        return super.setViewInfo();
    }

    @Override
    public obj_undoRedo setTextInfo() {
        view_type = "TXT";
        return super.setTextInfo();
    }

    public String getView_type() {
        return view_type;
    }
}
