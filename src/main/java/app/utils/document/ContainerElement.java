/*
 * Base for nodes with children, which are kept in an ArrayList handed to DocumentNode as the
 * node's value, so childList just casts that value back. Subclasses add children through adopt,
 * which sets the parent and pushes this node's document reference down the child's whole subtree
 * before the child joins the list.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds child nodes (a sub-document or an array). The children are kept, in order,
 * in an ArrayList stored as the node's value.
 */
public abstract class ContainerElement extends DocumentNode {

    protected ContainerElement(String name, FieldType type) {
        super(name, type, new ArrayList<DocumentNode>());
    }

    @SuppressWarnings("unchecked")
    protected List<DocumentNode> childList() {
        // The cast holds as long as value is still the list the constructor stored.
        return (List<DocumentNode>) value;
    }

    /**
     * A copy of the children, so callers may add them elsewhere while iterating.
     */
    @Override
    public List<DocumentNode> listChildren() {
        return new ArrayList<>(childList());
    }

    @Override
    public int getSize() {
        return childList().size();
    }

    /**
     * All nodes of the type below this one, in pre-order.
     */
    public List<DocumentNode> getDescendantsOfType(FieldType type) {
        List<DocumentNode> list = new ArrayList<>();
        for (DocumentNode child : childList()) {
            if (child.getFieldType() == type) list.add(child);
            // A matching container is listed before its own descendants, which gives pre-order.
            if (child instanceof ContainerElement) list.addAll(((ContainerElement) child).getDescendantsOfType(type));
        }
        return list;
    }

    /**
     * Makes this node the child's parent and gives the child's subtree this node's document.
     */
    protected void adopt(DocumentNode child) {
        child.setParent(this);
        setDocumentRef(child, documentRef);
    }

    private static void setDocumentRef(DocumentNode node, DocumentNode2 document) {
        node.documentRef = document;
        // The recursion goes through listChildren, so every nested node gets the same document.
        for (DocumentNode child : node.listChildren()) setDocumentRef(child, document);
    }
}
