package photoeditor;

/**
 * A custom effect for PhotoEditorView.setFilterEffect. It carries nothing, as no filter surface
 * exists.
 */
public class CustomEffect {
}
