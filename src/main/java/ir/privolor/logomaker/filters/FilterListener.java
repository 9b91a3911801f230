/*
 * Deprecated single-method callback that is handed the chosen PhotoFilter.
 */
package ir.privolor.logomaker.filters;

import photoeditor.PhotoFilter;

@Deprecated
public interface FilterListener {

    void onFilterSelected(PhotoFilter photoFilter);
}
