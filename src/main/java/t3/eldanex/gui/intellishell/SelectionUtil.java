/*
 * An ItemStore with one shared instance, which is created when the class loads.
 */
package t3.eldanex.gui.intellishell;

import t3.utils.data.ItemStore;

/**
 * The saved items of this kind, kept as an {@link ItemStore}.
 */
public final class SelectionUtil extends ItemStore {

    private static final SelectionUtil INSTANCE = new SelectionUtil();

    public static SelectionUtil getInstance() {
        return INSTANCE;
    }
}
