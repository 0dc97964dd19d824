/*
 * Explorer tree node for a saved SQL connection, made from a display part or from a key.
 */
package app.explorer.tree;

import t3.sharing.explorer.SymbolDisplayPart;

/**
 * A saved SQL connection (or a folder of them) in the explorer.
 */
public class SqlConnectionItem extends ConnectionItem implements Visitable {

    public SqlConnectionItem(SymbolDisplayPart resource, TreeNode parent) {
        super(resource, parent);
    }

    public SqlConnectionItem(String key, TreeNode parent) {
        super(key, parent);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // Passing this as a SqlConnectionItem picks the matching visit overload at compile time.
        visitor.visit(this);
    }
}
