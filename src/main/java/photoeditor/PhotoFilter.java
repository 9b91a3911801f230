package photoeditor;

/**
 * Filter names for PhotoEditorView.setFilterEffect. The app filters bitmaps itself
 * (FilterViewAdapter), so none are defined.
 */
public enum PhotoFilter {
}
