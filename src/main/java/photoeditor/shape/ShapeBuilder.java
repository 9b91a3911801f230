package photoeditor.shape;

/**
 * The shape of the next strokes of a BrushDrawingView. Size, opacity and colour are set on the
 * view itself.
 */
public class ShapeBuilder {
    private ShapeType shapeType = ShapeType.BRUSH;

    public ShapeBuilder withShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }
}
