/*
 * Base of a database's folders. The children may mix items of itemType with other nodes, such as a
 * message shown in their place, and every item accessor filters by the runtime class. Items come
 * from the database as a whole through setItems, which also marks the folder loaded, or one at a
 * time through addItem.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.gui.icons.ButtonKind;

/**
 * A folder of a database, such as its collections or its users.
 *
 * @param <T> The kind of item the folder lists.
 */
public abstract class ContainerItem<T extends StatsNode> extends StatsNode {

    /**
     * The runtime class lets getItems test and cast children, which the erased T cannot.
     */
    private final Class<T> itemType;

    protected ContainerItem(ConnectionNode database, String name, Class<T> itemType) {
        super(database, name);
        this.itemType = itemType;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.LocalFolder;
    }

    /**
     * @return The kind of folder, the same in every database.
     */
    public String getKey() {
        return getName();
    }

    /**
     * @return The folder's items, without a message shown in their place.
     */
    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (StatsNode child : children) {
            // isInstance also accepts subclasses; a node of any other type, such as a message, is
            // skipped.
            if (itemType.isInstance(child)) {
                items.add(itemType.cast(child));
            }
        }
        return items;
    }

    public List<T> getList() {
        return getItems();
    }

    /**
     * Counts items only, so a message shown in the folder counts as zero.
     */
    public int getChildCount() {
        return getItems().size();
    }

    public int getCount() {
        return getItems().size();
    }

    /**
     * @return Whether the folder's items can be copied to another database: the connection is open
     * and the database is not one the server keeps for itself.
     */
    public boolean isCopyable() {
        // getDatabase is the owning ConnectionNode.
        return isConnected() && !getDatabase().isCopyRestricted();
    }

    /**
     * Takes the items its database read for it.
     */
    protected void setItems(List<? extends T> items) {
        // A new list replaces the children, dropping what was there before, a message included;
        // the caller's list is not held.
        children = new ArrayList<>(items);
        setLoaded(true);
    }

    /**
     * Adds an item made on the client, such as a stored function just saved.
     */
    protected void addItem(T item) {
        // Appended at the end, not in sorted place, and the loaded state is left as it is.
        children.add(item);
    }

    /**
     * @return The item of that name, or null.
     */
    protected T findItem(String name) {
        // The name match is exact and case-sensitive; with duplicates the first one wins.
        for (T item : getItems()) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }
}
