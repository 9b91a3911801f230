package photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import photoeditor.shape.ShapeBuilder;
import photoeditor.shape.ShapeType;

/**
 * A brush layer: strokes drawn with the finger, each a free-hand line or a shape, in a gradient
 * colour pair, or erasing. Every finished stroke is reported with onViewAdd, and undo/redo move
 * strokes between two stacks with onViewRemoved/onViewAdd, one callback per call, which is how
 * PhotoEditor keeps one undo entry per stroke. The first undo past the last stroke stands for the
 * entry of the (empty) layer itself, so that entry leaves the undo stack like any other.
 */
public class BrushDrawingView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    // Undone strokes, the last one on top. A null entry stands for the layer's own entry.
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private Stroke current;
    private float startX, startY, lastX, lastY;
    private ShapeBuilder shapeBuilder = new ShapeBuilder();
    private Integer[] brushColors = {Color.BLACK, Color.BLACK};
    private int opacity = 255;
    private float brushSize = 25;
    private boolean isErasing;
    private boolean isDrawingEnabled;
    private BrushViewChangeListener viewChangeListener;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ShapeType shape;
        Integer[] colors;
        int opacity;
    }

    BrushDrawingView(Context context) {
        super(context);
        // Erasing clears pixels, which needs this view's own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setTag(ViewType.BRUSH_DRAWING);
    }

    void setBrushViewChangeListener(BrushViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /**
     * While disabled the view takes no touches, so the layers below it get them.
     */
    public void setEnableDrawing(boolean enableDrawing) {
        isDrawingEnabled = enableDrawing;
    }

    public boolean isDrawingEnabled() {
        return isDrawingEnabled;
    }

    public ShapeBuilder getShapeBuilder() {
        return shapeBuilder;
    }

    public void setShapeBuilder(ShapeBuilder shapeBuilder) {
        this.shapeBuilder = shapeBuilder;
    }

    /**
     * The colour pair of the next strokes; it also ends eraser mode.
     */
    public void setBrushColor(Integer[] colors) {
        brushColors = colors;
        isErasing = false;
    }

    /**
     * Recolours every stroke drawn so far, undone ones included (erasing strokes stay erasing).
     * Null keeps each stroke's colours and only repaints them.
     */
    public void setAllBrushColor(Integer[] colors) {
        List<Stroke> all = new ArrayList<>(strokes);
        all.addAll(undoneStrokes);
        for (Stroke stroke : all) {
            if (stroke != null && stroke.colors != null) {
                if (colors != null) stroke.colors = colors;
                paintColors(stroke);
            }
        }
        invalidate();
    }

    /**
     * Opacity of the next strokes, 0 to 255.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    /**
     * The next strokes erase, free-hand, until a brush colour is set.
     */
    public void brushEraser() {
        isErasing = true;
    }

    boolean undo() {
        undoneStrokes.add(strokes.isEmpty() ? null : strokes.remove(strokes.size() - 1));
        invalidate();
        if (viewChangeListener != null) viewChangeListener.onViewRemoved(this);
        return !strokes.isEmpty();
    }

    boolean redo() {
        Stroke stroke = undoneStrokes.isEmpty() ? null : undoneStrokes.remove(undoneStrokes.size() - 1);
        if (stroke != null) strokes.add(stroke);
        invalidate();
        if (viewChangeListener != null) viewChangeListener.onViewAdd(this);
        return !undoneStrokes.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Erasing strokes clear only this layer's own pixels, whether or not a drawing cache exists.
        int layer = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) canvas.drawPath(stroke.path, stroke.paint);
        if (current != null) canvas.drawPath(current.path, current.paint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradients span the view's width.
        setAllBrushColor(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawingEnabled) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = newStroke();
                startX = lastX = x;
                startY = lastY = y;
                current.path.moveTo(x, y);
                if (viewChangeListener != null) viewChangeListener.onStartDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) shapeTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) break;
                if (current.shape == ShapeType.BRUSH) current.path.lineTo(x, y);
                else shapeTo(x, y);
                strokes.add(current);
                current = null;
                // PhotoEditor drops the top redo entry for a new stroke; the top undone stroke goes
                // with it.
                if (!undoneStrokes.isEmpty()) undoneStrokes.remove(undoneStrokes.size() - 1);
                if (viewChangeListener != null) {
                    viewChangeListener.onStopDrawing();
                    viewChangeListener.onViewAdd(this);
                }
                break;
        }
        invalidate();
        return true;
    }

    private Stroke newStroke() {
        Stroke stroke = new Stroke();
        stroke.paint.setStyle(Paint.Style.STROKE);
        stroke.paint.setStrokeJoin(Paint.Join.ROUND);
        stroke.paint.setStrokeCap(Paint.Cap.ROUND);
        stroke.paint.setStrokeWidth(brushSize);
        if (isErasing) {
            stroke.shape = ShapeType.BRUSH;
            stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            stroke.shape = shapeBuilder.getShapeType();
            stroke.colors = brushColors;
            stroke.opacity = opacity;
            paintColors(stroke);
        }
        return stroke;
    }

    private void paintColors(Stroke stroke) {
        Integer[] c = stroke.colors;
        stroke.paint.setColor(c[0]);
        stroke.paint.setAlpha(Color.alpha(c[0]) * stroke.opacity / 255);
        stroke.paint.setShader(c[0].equals(c[1]) ? null
                : new LinearGradient(0, 0, Math.max(getWidth(), 1), 0, c[0], c[1], Shader.TileMode.CLAMP));
    }

    private void shapeTo(float x, float y) {
        Path path = current.path;
        switch (current.shape) {
            case BRUSH:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case LINE:
                path.reset();
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                break;
            case OVAL:
                path.reset();
                path.addOval(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                break;
            case RECTANGLE:
                path.reset();
                path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                break;
        }
        lastX = x;
        lastY = y;
    }
}
