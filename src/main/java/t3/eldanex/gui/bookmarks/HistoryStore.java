/*
 * Keeps a store's run history, cached after the first getAll. The file is read through a
 * subclass's loadEntries, using the base store's readList rules. add puts each new run first and
 * rewrites the whole file. The methods are synchronized on the store.
 */
package t3.eldanex.gui.bookmarks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.AppDataPaths;

/**
 * The queries run earlier, newest first, kept as a JSON list of maps in a settings file.
 */
public abstract class HistoryStore {

    /**
     * Null until a load succeeds or returns no file.
     */
    private List<BookmarkEntry> entries;

    /** The name the store goes by in the log. */
    protected abstract String getStoreName();

    protected abstract String getSettingsFileName();

    /** The entries of the settings file, or null when there is none. */
    protected abstract List loadEntries();

    /**
     * Resolved on every call from the subclass's file name.
     */
    private Path getSettingsPath() {
        return AppDataPaths.resolve(getSettingsFileName());
    }

    /** The settings file's list of maps, or null when there is none; throws when it can't be read. */
    protected List readHistory() {
        // Shares BookmarkStore.readList, so a missing file gives null and an unreadable one throws
        // IllegalStateException.
        return BookmarkStore.readList(getSettingsPath());
    }

    /** Newest first; entries without a time last. */
    protected List prepareEntries(List<? extends BookmarkEntry> list) {
        List<BookmarkEntry> sorted = new ArrayList<>(list);
        // nullsFirst then reversed puts entries without a time last and the newest first. For
        // example, times 10, null and 30 sort to 30, 10, null.
        sorted.sort(Comparator.comparing(BookmarkEntry::getUpdated, Comparator.nullsFirst(Comparator.<java.time.Instant>naturalOrder())).reversed());
        return sorted;
    }

    /** All entries, newest first; none while the file cannot be read, which is read again next time. */
    @SuppressWarnings("unchecked")
    public synchronized List getAll() {
        if (entries == null) {
            List loaded;
            try {
                loaded = loadEntries();
            } catch (IllegalStateException e) {
                // The failure is not cached, so the file is read again on the next call.
                return new ArrayList<>();
            }
            // A missing file is cached as an empty list and is not read again.
            entries = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
        }
        return new ArrayList<>(entries);
    }

    /** Records a query run now, as the newest entry, and saves the file. */
    public synchronized void add(BookmarkEntry entry) {
        getAll();
        if (entries == null) {
            return;
        }
        // Inserted at the front so the list stays newest first without sorting. Nothing is ever
        // dropped, so the list keeps growing.
        entries.add(0, entry);
        // Rewrites the whole list; a write failure is only logged.
        BookmarkStore.writeList(getSettingsPath(), entries);
        Logger.debug("{}: {} entries", getStoreName(), entries.size());
    }
}
