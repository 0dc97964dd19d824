/*
 * Lists a database's stored functions. It reads only the _id of each system.js document, in sorted
 * order, and turns each id into a ShardItem child named after it. getShard looks a function up
 * among the children already read.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.ShardItem;

/**
 * The Stored Functions folder of a database: the documents of its system.js collection, read
 * when it is expanded.
 */
public class FunctionsFolder extends ContainerItem<ShardItem> {

    public FunctionsFolder(ConnectionNode database) {
        super(database, "Stored Functions", ShardItem.class);
    }

    /**
     * @return The function of that name, or null.
     */
    public ShardItem getShard(String name) {
        return findItem(name);
    }

    @Override
    public boolean hasChildren() {
        // Before the first read this answers true without a query, so the node can be expanded;
        // after that it reports whether any function was found.
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<ShardItem> readChildren() {
        List<ShardItem> functions = new ArrayList<>();
        // Only _id is fetched because the name is all an item needs; the ascending sort puts the
        // children in id order.
        for (Document function : database().getCollection("system.js").find()
                .projection(Projections.include("_id")).sort(Sorts.ascending("_id"))) {
            // String.valueOf turns a non-string id into its text, so an _id of 42 gives the name
            // "42".
            String name = String.valueOf(function.get("_id"));
            // reuse receives the current children, the name and a factory for a new item.
            functions.add(reuse(children, ShardItem.class, name, () -> new ShardItem(name, this)));
        }
        return functions;
    }
}
