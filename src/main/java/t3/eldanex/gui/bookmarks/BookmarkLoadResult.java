/*
 * Pairs the entries a store read with a flag saying the file must be written again.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;

/**
 * The entries a store read from its settings file, and whether they must be written back.
 */
public class BookmarkLoadResult {

    private final List entries;
    /**
     * True when loading changed entries, such as giving missing shared ids, so getAll writes the
     * file back.
     */
    private final boolean persist;

    public BookmarkLoadResult(List entries, boolean persist) {
        this.entries = entries;
        this.persist = persist;
    }

    public List getEntries() {
        return entries;
    }

    public boolean isPersistRequired() {
        return persist;
    }
}
