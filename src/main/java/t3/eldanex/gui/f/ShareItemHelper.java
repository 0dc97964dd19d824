/*
 * Carries out drag-and-drop moves and copies of saved items across two bookmark stores. apply
 * works out each dropped item's destination folder, finds the entry by id in each store, and
 * either moves it or saves a duplicate; it reports every old and new id and folder pair through
 * onMove. persist removes the replaced entries and notifies the ownership cache. All lookups scan
 * the stores linearly, and the Index works out a folder's contents on every call.
 */
package t3.eldanex.gui.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;

import app.sharing.model.Ownership;
import app.sharing.model.ShareableItem;
import app.sharing.model.SharedFolder;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.eldanex.gui.query.Query;
import t3.eldanex.gui.query.QueryStore;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import t3.sharing.OwnershipCache;

/**
 * Applies drops of saved queries (collection and SQL ones, and their folders) in their stores:
 * finds them by id, moves or copies them into their new folders and tells what changed.
 */
public final class ShareItemHelper {

    /** The saved items by the folder they lie in. */
    public static final Index ownershipIndex = new Index();

    private ShareItemHelper() {
    }

    private static List<BookmarkStore> stores() {
        // A new list is built on each call, and its order decides which store findCopy searches
        // first.
        return List.of(t3.eldanex.gui.bookmark.store.BookmarkStore.getInstance(), SqlBookmarkStore.getInstance());
    }

    /**
     * Puts the saved item of each copy into its folder (the root target when one is given, else the
     * folder an override names instead; the shared folder's or the local top for none): moved, or
     * with copy saved again under a new id. Tells each move and sets whether anything changed.
     */
    public static void apply(Map<ItemCopy, UUID> moves, UUID rootTarget, SharedFolder target, BiConsumer<Pair, Pair> onMove,
            Map<UUID, UUID> overrides, boolean copy, AtomicBoolean changed) {
        boolean any = false;
        for (Map.Entry<ItemCopy, UUID> move : moves.entrySet()) {
            // The destination is rootTarget when one is given; otherwise it is the override mapped
            // from the item's requested folder, or that folder itself. For example, with no root
            // target, a requested folder A and overrides {A→B}, the item goes to B.
            UUID folder = rootTarget != null ? rootTarget : overrides.getOrDefault(move.getValue(), move.getValue());
            // A null destination falls back to the shared folder's id, or to the local root when
            // there is no shared folder either.
            folder = folder != null ? folder : target != null ? target.getId() : QueryStore.localRootId();
            for (BookmarkStore store : stores()) {
                // Every store is searched, so an id present in both stores is placed in both.
                BookmarkEntry original = find(store, move.getKey().getId());
                if (original == null) {
                    continue;
                }
                // With copy, the original stays where it is and a duplicate is placed; without it,
                // the original entry itself is moved.
                BookmarkEntry placed = copy ? duplicate(original) : original;
                // old must be read before setParentId, because without copy placed is the same
                // object as original and the call would overwrite it.
                UUID old = original.getParentId();
                placed.setParentId(folder);
                // a copy renamed in the conflict dialog names the item it stands for
                String name = move.getKey().getName();
                if (move.getKey() instanceof BookmarkEntry entry && !Objects.equals(name, entry.getDisplay())) {
                    placed.setName(name);
                }
                store.save(placed);
                // onMove receives (original id, old folder) and then (placed id, new folder); for
                // a move both ids are the same.
                onMove.accept(Pair.create(original.getId(), old), Pair.create(placed.getId(), folder));
                any = true;
            }
        }
        // changed is always set, to false when no item was found in any store.
        changed.set(any);
    }

    /** The saved item again, under a new id. */
    private static BookmarkEntry duplicate(BookmarkEntry original) {
        // Only the shared-id key is replaced; every other value carries over from the original.
        Map<String, Object> map = original.toMap();
        map.put(BookmarkEntry.sharedIdKey(), EntryKind.newId().toString());
        // The original's type picks the factory: a SqlBookmark is rebuilt as a SqlBookmark, and
        // every other entry as a Query.
        return original instanceof SqlBookmark ? SqlBookmark.fromMap(map, new AtomicBoolean()) : Query.fromMap(map);
    }

    private static BookmarkEntry find(BookmarkStore store, UUID id) {
        for (Object entry : store.getAll()) {
            // Every stored entry is cast to BookmarkEntry, and the first one whose id matches is
            // returned.
            if (((BookmarkEntry) entry).getId().equals(id)) {
                return (BookmarkEntry) entry;
            }
        }
        return null;
    }

    /** The resource a result stands for, or null for a result that is none. */
    public static Ownership unwrap(Object result) {
        // A ShareableItem gives its ownership and an Ownership is returned as it is; anything
        // else, including null, gives null.
        return result instanceof ShareableItem item ? item.getOwnership() : result instanceof Ownership o ? o : null;
    }

    /** The saved items inside the folder, at any depth. */
    public static List<ShareableItem> collectCopies(OwnershipCopy folder) {
        List<ShareableItem> inside = new ArrayList<>();
        // Recurses into nested folder copies, listing each item before its contents.
        for (ShareableItem item : ownershipIndex.lookup(folder.getId())) {
            inside.add(item);
            if (item instanceof OwnershipCopy sub) {
                inside.addAll(collectCopies(sub));
            }
        }
        return inside;
    }

    /** Drops the saved items that the dropped ones replaced, and tells the sharing listeners. */
    public static void persist(List<Ownership> replaced) {
        for (Ownership ownership : replaced) {
            // Each replaced id is removed from every store that holds it, and ids that are not
            // found are skipped.
            for (BookmarkStore store : stores()) {
                BookmarkEntry entry = find(store, ownership.getId());
                if (entry != null) {
                    store.remove(entry);
                }
            }
        }
        // The listeners are told about the whole list once, after all removals, even when nothing
        // was found.
        OwnershipCache.INSTANCE.notifyUpdated(replaced);
    }

    public static Ownership findItem(UUID id) {
        ItemCopy item = findCopy(id);
        // Returns null when no store has the id.
        return item == null ? null : item.getOwnership();
    }

    /** The saved item with this id, or null. */
    public static ItemCopy findCopy(UUID id) {
        // The first store, in stores() order, that holds the id wins.
        return stores().stream().map(store -> find(store, id)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * The saved items by the folder they lie in.
     */
    public static final class Index {

        /** The saved items that lie in the folder with this id. */
        public Collection<ShareableItem> lookup(UUID folderId) {
            // Built fresh from every store on each call, so it reflects saves made by apply at
            // once. A null folderId matches the entries that have no parent.
            List<ShareableItem> inside = new ArrayList<>();
            stores().forEach(store -> store.getAll().stream().filter(e -> Objects.equals(((BookmarkEntry) e).getParentId(), folderId))
                    .forEach(e -> inside.add((ShareableItem) e)));
            return inside;
        }
    }
}
