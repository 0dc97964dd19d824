/*
 * Guava tree traverser over document nodes that gets each node's children from listChildren; the
 * root passed in is kept in a field.
 */
package app.utils.document;

import com.google.common.collect.TreeTraverser;

class SymbolDisplayPart extends TreeTraverser<DocumentNode> {
    final DocumentNode root;

    SymbolDisplayPart(DocumentNode root) {
        this.root = root;
    }

    @Override
    public Iterable<DocumentNode> children(DocumentNode node) {
        return node.listChildren();
    }
}
