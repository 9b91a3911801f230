package photoeditor;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Drags the touched layer root with one finger; with two it also pinch-scales it (TEXT layers only
 * when isTextPinchZoomable) and rotates it. Finger positions are taken in the parent's space
 * (through the layer's own matrix), so the layer follows the fingers whatever its rotation, scale
 * or the canvas zoom. A touch that does not move is a tap, and a tap on a TEXT layer asks to edit
 * it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.2f, MAX_SCALE = 5f;
    private final boolean isTextPinchZoomable;
    private final OnPhotoEditorListener mOnPhotoEditorListener;
    private final onChangeViewWithTouch onChangeView;
    private final float[] prev = new float[4];
    private int prevCount;
    private float downX, downY;
    // The gesture's own rotation: the rotate dial, kept in step through onRotate, rounds the
    // layer's rotation to whole degrees, which would swallow small turns.
    private float rotation;
    private boolean isTap;

    /**
     * deleteView (a drag-to-delete target, never set by PhotoEditor), parentView and
     * photoEditImageView are not needed: positions come from the layer's own matrix.
     */
    MultiTouchListener(View deleteView, PhotoEditorView parentView, ImageView photoEditImageView, boolean isTextPinchZoomable,
                       OnPhotoEditorListener onPhotoEditorListener, onChangeViewWithTouch onChangeView) {
        this.isTextPinchZoomable = isTextPinchZoomable;
        this.mOnPhotoEditorListener = onPhotoEditorListener;
        this.onChangeView = onChangeView;
    }

    /**
     * Moves view by (deltaX, deltaY). With isLocal the deltas are in the view's own rotated and
     * scaled frame and are mapped into the parent first; otherwise they are parent (screen-space)
     * pixels, as from the joystick.
     */
    public static void adjustTranslation(View view, float deltaX, float deltaY, boolean isLocal, onChangeViewWithTouch onChangeView) {
        float[] delta = {deltaX, deltaY};
        if (isLocal) view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
        if (onChangeView != null) onChangeView.onMove(view, delta[0], delta[1]);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewType viewType = view.getTag() instanceof ViewType ? (ViewType) view.getTag() : null;
        float[] pts = new float[4];
        int count = fingersInParent(view, event, pts);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTap = true;
                downX = pts[0];
                downY = pts[1];
                if (mOnPhotoEditorListener != null)
                    mOnPhotoEditorListener.onStartViewChangeListener(viewType, view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTap = false;
                rotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (count != prevCount) break;
                if (count == 1) {
                    if (Math.hypot(pts[0] - downX, pts[1] - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                        isTap = false;
                    adjustTranslation(view, pts[0] - prev[0], pts[1] - prev[1], false, onChangeView);
                } else {
                    pinch(view, viewType, pts);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTap && viewType == ViewType.TEXT && mOnPhotoEditorListener != null)
                    mOnPhotoEditorListener.onEditTextChangeListener(view);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mOnPhotoEditorListener != null)
                    mOnPhotoEditorListener.onStopViewChangeListener(viewType, view);
                break;
        }
        System.arraycopy(pts, 0, prev, 0, 4);
        prevCount = count;
        return true;
    }

    /**
     * Scales by the change of the distance between the two fingers, rotates by the change of their
     * angle and moves by the change of their midpoint.
     */
    private void pinch(View view, ViewType viewType, float[] pts) {
        double span = Math.hypot(pts[2] - pts[0], pts[3] - pts[1]);
        double prevSpan = Math.hypot(prev[2] - prev[0], prev[3] - prev[1]);
        if ((viewType != ViewType.TEXT || isTextPinchZoomable) && span > 0 && prevSpan > 0) {
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, (float) (view.getScaleX() * span / prevSpan)));
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (onChangeView != null) onChangeView.onScale(view);
        }
        double angle = Math.toDegrees(Math.atan2(pts[3] - pts[1], pts[2] - pts[0]) - Math.atan2(prev[3] - prev[1], prev[2] - prev[0]));
        // A mirrored layer (rotationY 180) turns the other way on screen.
        float[] m = new float[9];
        view.getMatrix().getValues(m);
        if (m[Matrix.MSCALE_X] * m[Matrix.MSCALE_Y] - m[Matrix.MSKEW_X] * m[Matrix.MSKEW_Y] < 0) angle = -angle;
        rotation = (float) (((rotation + angle) % 360 + 360) % 360);
        view.setRotation(rotation);
        if (onChangeView != null) onChangeView.onRotate(view);
        adjustTranslation(view, (pts[0] + pts[2] - prev[0] - prev[2]) / 2, (pts[1] + pts[3] - prev[1] - prev[3]) / 2, false, onChangeView);
    }

    /**
     * Puts the first two fingers still down into out, in the parent's space (relative to the
     * view's layout position, which a gesture never changes), and returns how many there are.
     */
    private static int fingersInParent(View view, MotionEvent event, float[] out) {
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == lifted) continue;
            out[2 * n] = event.getX(i);
            out[2 * n + 1] = event.getY(i);
            n++;
        }
        view.getMatrix().mapPoints(out, 0, out, 0, n);
        return n;
    }

    public interface onChangeViewWithTouch {
        void onRotate(View view);

        void onScale(View view);

        void onMove(View view, float dx, float dy);
    }
}
