package photoeditor;

/**
 * The kind of a layer. PhotoEditor stores it as the plain tag of each layer root, and of each
 * BrushDrawingView.
 */
public enum ViewType {
    TEXT,
    IMAGE,
    EMOJI,
    BRUSH_DRAWING
}
