package photoeditor;

import android.view.View;

/**
 * Layer events. The view passed is always a layer root, or the BrushDrawingView. The last three
 * come from MultiTouchListener: start before the touched layer changes, stop when the gesture
 * ends, and edit text on a tap of a TEXT layer.
 */
public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView);

    void onAddViewListener(ViewType viewType, View view, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType, View view);

    void onStopViewChangeListener(ViewType viewType, View view);
}
