// Stand-in for the com.flask colour picker library: the listener that ColorPickerView calls with each picked colour.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
