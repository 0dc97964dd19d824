/*
 * Lists a collection's indexes as tree children. readChildren asks the server for them through the
 * node's database, keeps the nodes already shown, and copies each index's hidden flag onto its
 * node. Until the first read succeeds, the folder claims to have children, so the tree offers to
 * expand it.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.gui.icons.ButtonKind;

/**
 * The Indexes folder of a collection, read with listIndexes.
 */
public class IndexNode extends StatsNode {

    private final CollectionNode collection;

    public IndexNode(CollectionNode collection) {
        super(collection, "Indexes");
        this.collection = collection;
    }

    public CollectionNode getCollection() {
        return collection;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.LocalFolder;
    }

    @Override
    public boolean hasChildren() {
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<Index> readChildren() {
        List<Index> indexes = new ArrayList<>();
        for (Document index : database().getCollection(collection.getName()).listIndexes()) {
            String name = index.getString("name");
            // An Index of the same name from the last read is reused, so it keeps its alias, note
            // and children.
            Index item = reuse(children, Index.class, name, () -> new Index(this, name));
            // This is set on every read, so a reused node picks up a change. An index document
            // without the field counts as not hidden.
            item.setHidden(index.getBoolean("hidden", false));
            indexes.add(item);
        }
        return indexes;
    }
}
