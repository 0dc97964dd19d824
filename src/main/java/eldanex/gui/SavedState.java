/*
 * Saved state of the index hint editor: a StateMap tagged with version 3 and a type name.
 * createHandler turns it back into an IndexHintComposite, built from these values together with
 * the given params.
 */
package eldanex.gui;

import java.util.Map;

import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;

/**
 * Saved state of an index hint editor. Version 1 held the hint type as an enum, version 2 the
 * widgets' own states; version 3 holds flat values and the hint type's name.
 */
public class SavedState extends StateMap {

    public SavedState() {
    }

    /**
     * @param values Values saved earlier, see {@link #toMap()}
     */
    public SavedState(Map values) {
        super(values);
    }

    @Override
    public int version() {
        return 3;
    }

    @Override
    public String getType() {
        return "IndexHintComposite";
    }

    /**
     * Rebuilds the editor through its restoring constructor, which reads "parent", "style",
     * "indexNamesSupplier" and "updateQueryCodeWidget" from the params.
     */
    @Override
    public NavigationHandler createHandler(ParamMap params) {
        // Passes this state itself, so the editor restores from the values held here.
        return new IndexHintComposite(this, params);
    }
}
