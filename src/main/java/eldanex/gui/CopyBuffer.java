/*
 * Holds what was copied in the tree as separate typed lists, plus entries, a read-only view that
 * chains the node lists for size and type checks. Copy code fills the lists and sets the flags,
 * the has, can and contains queries drive menu states, and toString names the paste. Several
 * public fields are aliases of one list or view, so a change made through one is seen through the
 * others. Indexes sit outside entries.
 */
package eldanex.gui;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import t3.utils.ByteFormatter;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.IndexEntry;
import t3.utils.tree.ShardItem;
import t3.utils.tree.StatsNode;
import t3.utils.tree.SystemCollection;
import t3.utils.tree.UserItem;
import t3.utils.tree.View;

/**
 * The tree items copied (or cut) for a later paste. Each copy starts a new buffer and fills one
 * kind of list; the paste and the menu states read what it holds.
 */
public class CopyBuffer {

    /** Copied databases, in selection order. */
    public LinkedList<ConnectionNode> databases = new LinkedList<>();
    public List<CollectionNode> collections = new ArrayList<>();
    public List<View> views = new ArrayList<>();
    /** Copied GridFS buckets. */
    public List<GridFsBucket> buckets = new ArrayList<>();
    /**
     * Final, so unlike the lists above it cannot be replaced, only cleared. Clearing it also
     * empties relatedItems.
     */
    public final List<SystemCollection> systemCollections = new ArrayList<>();
    /** The same list as {@link #systemCollections}: the items of a system collection list. */
    public final List<SystemCollection> relatedItems = systemCollections;
    /** Copied indexes, unique by name. */
    public final List<IndexEntry> indexes = new ArrayList<>();
    /** The same list as {@link #indexes}. */
    public final List<IndexEntry> copiedItems = indexes;

    /** Every copied tree node, whatever its kind, as a live view of the lists above. */
    public final List<StatsNode> entries = new AbstractList<>() {
        @Override
        public StatsNode get(int index) {
            // Walks the lists in nodeLists order, subtracting each size until the index falls
            // inside one. With 2 databases and 3 collections, index 3 skips the databases (i
            // becomes 1) and returns the second collection.
            int i = index;
            for (List<? extends StatsNode> part : nodeLists()) {
                if (i < part.size()) {
                    return part.get(i);
                }
                i -= part.size();
            }
            // Reached when the index is at least the combined size of all lists.
            throw new IndexOutOfBoundsException(index);
        }

        @Override
        public int size() {
            // Recomputed on every call from the current fields, so the view follows lists replaced
            // through the public fields, such as the emptying done after a move.
            return nodeLists().stream().mapToInt(List::size).sum();
        }
    };
    /** The same view as {@link #entries}. */
    public final List<StatsNode> items = entries;
    /** The same view as {@link #entries}. */
    public final List<StatsNode> nodes = entries;

    /** The items were cut: a paste moves them. */
    public boolean cut;
    /** The paste moves the items instead of copying them. */
    public boolean moveMode;
    /** The databases were copied whole (pasted as databases), not for their collections. */
    public boolean wholeDatabases;

    private List<List<? extends StatsNode>> nodeLists() {
        // This fixed order defines entries' indexes. List.of rejects null elements, so none of
        // these fields may be set to null while entries is read.
        return List.of(databases, collections, views, buckets, systemCollections);
    }

    public boolean isEmpty() {
        // Indexes are checked separately because entries never includes them.
        return entries.isEmpty() && indexes.isEmpty();
    }

    public List<IndexEntry> indexes() {
        return indexes;
    }

    public boolean hasDatabases() {
        return !databases.isEmpty();
    }

    public boolean hasCollections() {
        return !collections.isEmpty();
    }

    public boolean hasViews() {
        return !views.isEmpty();
    }

    public boolean hasBuckets() {
        return !buckets.isEmpty();
    }

    public boolean hasIndexes() {
        return !indexes.isEmpty();
    }

    public boolean hasRelatedItems() {
        return !relatedItems.isEmpty();
    }

    public boolean containsDatabases() {
        return hasDatabases();
    }

    public boolean containsCollections() {
        return hasCollections();
    }

    public boolean containsIndexes() {
        return hasIndexes();
    }

    public boolean containsUsers() {
        // Scans entries, so only items held in the five node lists are seen, never indexes.
        return entries.stream().anyMatch(UserItem.class::isInstance);
    }

    public boolean containsFunctions() {
        return entries.stream().anyMatch(ShardItem.class::isInstance);
    }

    /** Collections can be pasted into a collections folder. */
    public boolean canPasteCollections() {
        return hasCollections();
    }

    public boolean canPasteViews() {
        return hasViews();
    }

    public boolean canPasteBuckets() {
        return hasBuckets();
    }

    /** System collections can be pasted into a system collection list. */
    public boolean canPasteCollectionItems() {
        return hasRelatedItems();
    }

    /**
     * @return The kind of what a paste would insert, singular or plural, for its menu label: e.g.
     * "Collections", "Database", "Index".
     */
    @Override
    public String toString() {
        // The checks run in order (databases, collections, views, buckets, system collections,
        // indexes), and only the first non-empty kind names the paste. Databases not copied whole
        // are pasted as their collections, hence that label.
        if (hasDatabases()) {
            return wholeDatabases ? ByteFormatter.pluralize("Database", databases.size() == 1) : "Collections";
        }
        if (hasCollections()) {
            return ByteFormatter.pluralize("Collection", collections.size() == 1);
        }
        if (hasViews()) {
            return ByteFormatter.pluralize("View", views.size() == 1);
        }
        if (hasBuckets()) {
            return ByteFormatter.pluralize("Bucket", buckets.size() == 1);
        }
        if (!systemCollections.isEmpty()) {
            return ByteFormatter.pluralize("System Collection", systemCollections.size() == 1);
        }
        if (hasIndexes()) {
            return ByteFormatter.pluralize("Index", indexes.size() == 1);
        }
        // Label used when the buffer holds nothing.
        return "Collections";
    }
}
