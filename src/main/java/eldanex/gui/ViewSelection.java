package eldanex.gui;

import java.util.List;

/**
 * The collections found in a selection.
 *
 * @param views The selected collections
 * @param allViews Whether nothing but collections is selected
 */
record ViewSelection(List<?> views, boolean allViews) {
}
