package t3.utils.tree;

import java.util.List;
import java.util.Map;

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

    /**
     * Renames the node; the alias, note, star and labels saved for the old name move to the new one.
     */
    public void rename(String name) {
        List<String> oldPath = getPath();
        setName(name);
        Map<String, Object> marks = oldPath == null ? null : getParent().getMarks(oldPath);
        if (marks != null) {
            getParent().putMarks(oldPath, Map.of());
            getParent().putMarks(getPath(), marks);
        }
    }
}
