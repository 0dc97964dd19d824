/*
 * A stored function node under a FunctionsFolder. The constructor adds it to that folder, and
 * rename changes its name in place.
 */
package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.tree.folders.FunctionsFolder;

/**
 * A stored function of a database: a document of its system.js collection.
 */
public class ShardItem extends NamespaceItem {

    /**
     * Makes the function's node and adds it to the folder.
     */
    public ShardItem(String name, FunctionsFolder group) {
        super(group, name);
        group.addItem(this);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.IntelliShell;
    }

    public FunctionsFolder getGroup() {
        return (FunctionsFolder) getParentNode();
    }

    public void rename(String name) {
        // Only the name changes. Marks saved under the old path are not moved, so the renamed node
        // no longer matches them.
        setName(name);
    }
}
