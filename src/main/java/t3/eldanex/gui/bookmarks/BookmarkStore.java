/*
 * Keeps a store's entries cached after the first getAll; while entries is null they are not
 * loaded. Loading reads the file's list of maps, turns each into an entry and sorts by name. Every
 * save or remove rewrites the whole file and fires the matching BookmarkChange. The public methods
 * are synchronized on the store, so they change the cache one at a time.
 */
package t3.eldanex.gui.bookmarks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * A store of saved queries kept as a JSON list of maps in a settings file. The entries are read
 * once, when first asked for, and written back when the load says so and after each change.
 */
public abstract class BookmarkStore {

    /** Reads whole numbers as Long, so saved times come back as such. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Null until a load succeeds, and again after reload. A failed load leaves it null.
     */
    private List<BookmarkEntry> entries;

    /** The settings file's list of maps, or null when there is none; throws when it can't be read. */
    protected List readRaw() {
        // Subclasses may override this to read elsewhere.
        return readList(getSettingsPath());
    }

    static List readList(Path path) {
        try {
            // A missing file gives null, not an error. Unreadable text or invalid JSON ends up as
            // IllegalStateException, the one failure getAll catches.
            return Files.isRegularFile(path) ? GSON.fromJson(Files.readString(path), List.class) : null;
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "{} cannot be read", path);
            throw new IllegalStateException(path + " cannot be read", e);
        }
    }

    static void writeList(Path path, List<? extends BookmarkEntry> entries) {
        try {
            // Replaces the whole file with every entry's map. A failure is only logged, so the
            // cached list keeps the change.
            Files.writeString(path, GSON.toJson(entries.stream().map(BookmarkEntry::toMap).toList()));
        } catch (IOException e) {
            Logger.warn(e, "{} cannot be written", path);
        }
    }

    /** The entries in the order they are listed: by name, ignoring case. */
    protected List prepareEntries(List<? extends BookmarkEntry> list) {
        List<BookmarkEntry> sorted = new ArrayList<>(list);
        // The sort is stable, so entries with names equal apart from case keep their input order.
        sorted.sort(Comparator.comparing(BookmarkEntry::getName, String.CASE_INSENSITIVE_ORDER));
        return sorted;
    }

    protected abstract BookmarkLoadResult loadEntries();

    /**
     * The entries of the settings file, each read by fromMap; one without a shared id gets one,
     * and then the file is to be written again.
     */
    protected BookmarkLoadResult loadEach(Function<Map<?, ?>, ? extends BookmarkEntry> fromMap) {
        List raw = readRaw();
        List<BookmarkEntry> read = new ArrayList<>();
        boolean persist = false;
        // A missing file loads as no entries.
        for (Object item : raw == null ? List.of() : raw) {
            // Each list item must be a map for the cast.
            BookmarkEntry entry = fromMap.apply((Map<?, ?>) item);
            if (entry.getSharedId() == null) {
                // A new id only matters if written, so persist makes getAll rewrite the file.
                entry.setSharedId(EntryKind.newId());
                persist = true;
            }
            read.add(entry);
        }
        return new BookmarkLoadResult(prepareEntries(read), persist);
    }

    protected abstract Path getSettingsPath();

    /**
     * All entries, read from the settings file the first time. While the file cannot be read, none,
     * and it is read again at the next call.
     */
    @SuppressWarnings("unchecked")
    public synchronized List getAll() {
        if (entries == null) {
            BookmarkLoadResult result;
            try {
                result = loadEntries();
            } catch (IllegalStateException e) {
                // Returns an empty list and leaves entries null, so the next call tries the file
                // again.
                return new ArrayList<>();
            }
            entries = new ArrayList<>(result.getEntries());
            if (result.isPersistRequired()) {
                writeList(getSettingsPath(), entries);
            }
        }
        // Callers get a copy of the list, but the entry objects are shared with the cache.
        return new ArrayList<>(entries);
    }

    /** The entries directly under the folder or root of that id. */
    public List<BookmarkEntry> listFor(UUID parentId) {
        List<BookmarkEntry> all = getAll();
        // Objects.equals lets a null id match entries whose parent id is null.
        return all.stream().filter(e -> Objects.equals(e.getParentId(), parentId)).toList();
    }

    /** Adds the entry, or writes it again when it is one of the store's; then saves the file. */
    public boolean save(BookmarkEntry entry) {
        return save(entry, false);
    }

    /**
     * Like {@link #save(BookmarkEntry)}; when silent, the views are not told of the change.
     * Whether the settings file is there afterwards; false, with nothing written, while it cannot
     * be read.
     */
    public synchronized boolean save(BookmarkEntry entry, boolean silent) {
        // Loads first if needed; if the file cannot be read, entries stays null.
        getAll();
        if (entries == null) {
            return false;
        }
        // Compared by identity, so an equal but distinct object is added as a new entry.
        boolean added = entries.stream().noneMatch(e -> e == entry);
        if (added) {
            entries.add(entry);
        }
        // Sorted again because an add or rename can change the order.
        entries = new ArrayList<>(prepareEntries(entries));
        writeList(getSettingsPath(), entries);
        // Listeners run on this thread while the store's lock is held.
        if (!silent) {
            (added ? BookmarkChange.ADDED : BookmarkChange.MODIFIED).fire();
        }
        // Reports whether the file exists, not whether this write succeeded.
        return Files.isRegularFile(getSettingsPath());
    }

    /** Removes the entry and saves the file. */
    public synchronized void remove(BookmarkEntry entry) {
        getAll();
        // Identity match again; for an entry that is not held, nothing is written or fired.
        if (entries != null && entries.removeIf(e -> e == entry)) {
            writeList(getSettingsPath(), entries);
            BookmarkChange.REMOVED.fire();
        }
    }

    /** Forgets the entries read, so the next call reads the settings file again. */
    public synchronized void reload() {
        // No change event is fired, and the file is read on the next getAll.
        entries = null;
    }
}
