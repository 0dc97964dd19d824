/*
 * Stores named fields in insertion order and finds them by a linear scan for the first matching
 * name; get, getField and containsKey all go through getChild. The separate children array holds a
 * display order that sortChildren rebuilds from the list with childComparator, leaving the
 * insertion order untouched.
 */
package app.utils.document;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A sub-document: named fields in insertion order. DocumentNode2 extends it for the document root.
 */
public class DocumentBase extends ContainerElement {

    /**
     * The children in display order, rebuilt by sortChildren.
     */
    protected DocumentNode[] children = new DocumentNode[0];
    /**
     * Orders by name unless a subclass replaces it before calling sortChildren.
     */
    protected Comparator<DocumentNode> childComparator = Comparator.comparing(DocumentNode::getName);

    public DocumentBase(String name) {
        super(name, FieldType.OBJECT);
    }

    public void addChild(DocumentNode child) {
        // adopt runs first, so the child already has its parent and document when it joins the
        // list.
        adopt(child);
        childList().add(child);
    }

    public void insertChild(int index, DocumentNode child) {
        adopt(child);
        childList().add(index, child);
    }

    /**
     * The first child with the name, or null.
     */
    @Override
    public DocumentNode getChild(String name) {
        for (DocumentNode child : childList()) {
            // With duplicate names, only the earliest added field is found.
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    public DocumentNode getField(String name) {
        return getChild(name);
    }

    /**
     * The value of the named field, or null when there is none.
     */
    public Object get(String name) {
        DocumentNode child = getChild(name);
        // null means either a missing field or a field whose value is null; containsKey tells the
        // two apart.
        return child == null ? null : child.getValue();
    }

    public boolean containsKey(String name) {
        return getChild(name) != null;
    }

    /**
     * The value of the node at the path of field names, or null when there is none.
     */
    public Object getValue(List<String> path) {
        DocumentNode node = resolvePath(path);
        return node == null ? null : node.getValue();
    }

    /**
     * Fills children with the child list sorted by childComparator.
     */
    protected void sortChildren() {
        children = childList().toArray(new DocumentNode[0]);
        // Arrays.sort on objects is stable, so two fields named "a" keep the order they were added
        // in.
        Arrays.sort(children, childComparator);
    }

    /**
     * Deep copy of the name and children.
     */
    @Override
    public DocumentNode duplicate() {
        DocumentBase copy = new DocumentBase(name);
        for (DocumentNode child : childList()) copy.addChild(child.duplicate());
        return copy;
    }
}
