package photoeditor.shape;

/**
 * What a brush stroke draws: BRUSH follows the finger, the others span from the touch-down
 * point to the finger.
 */
public enum ShapeType {
    BRUSH,
    LINE,
    OVAL,
    RECTANGLE
}
