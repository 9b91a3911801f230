package photoeditor;

/**
 * Stroke events of a BrushDrawingView. onViewAdd follows every finished or redone stroke and
 * onViewRemoved every undone one.
 */
interface BrushViewChangeListener {
    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);

    void onStartDrawing();

    void onStopDrawing();
}
