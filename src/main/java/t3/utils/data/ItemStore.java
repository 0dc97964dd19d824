/*
 * Holds one shared list of saved items for the whole process. add appends and then fires
 * BookmarkChange.ADDED, so a listener that calls getAll already sees the new item. getAll hands
 * out a copy, so callers can iterate or change their list without touching the store.
 */
package t3.utils.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.eldanex.gui.bookmarks.BookmarkChange;
import t3.eldanex.gui.query.ItemType;

/**
 * A store of saved items (queries and their folders) of one kind, kept in memory for the session;
 * an item added is told as a saved query ADDED.
 */
public class ItemStore {

    private static final ItemStore INSTANCE = new ItemStore();

    private final List<ItemType> items = new CopyOnWriteArrayList<>();

    public static ItemStore getInstance() {
        return INSTANCE;
    }

    public List<ItemType> getAll() {
        return new ArrayList<>(items);
    }

    public void add(ItemType item) {
        items.add(item);
        BookmarkChange.ADDED.fire();
    }
}
