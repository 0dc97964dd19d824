/*
 * Gives one shared comparator that sorts a folder's contents.
 */
package t3.sharing;

import java.util.Comparator;

import t3.sharing.explorer.SymbolDisplayPart;

/**
 * The order resources show in within a folder: folders first, then by name, ignoring case.
 */
public final class ResourceOrder {

    public static final ResourceOrder INSTANCE = new ResourceOrder();

    /**
     * Sorts on !isFolder, which puts folders (false) before other items (true); a null name counts
     * as "", so for the folder "b" and the items "A" and "a2" the order is "b", "A", "a2".
     */
    private final Comparator<SymbolDisplayPart> comparator = Comparator
            .comparing((SymbolDisplayPart part) -> !part.getDetails().isFolder())
            .thenComparing(part -> part.getName() == null ? "" : part.getName(), String.CASE_INSENSITIVE_ORDER);

    private ResourceOrder() {
    }

    public Comparator<SymbolDisplayPart> getComparator() {
        return comparator;
    }
}
