/*
 * Keeps the saved items of this kind in one eagerly created, shared ItemStore.
 */
package t3.eldanex.gui.query;

import t3.utils.data.ItemStore;

/**
 * The saved items of this kind, kept as an {@link ItemStore}.
 */
public final class LabeledFolderStore extends ItemStore {

    private static final LabeledFolderStore INSTANCE = new LabeledFolderStore();

    public static LabeledFolderStore getInstance() {
        return INSTANCE;
    }
}
