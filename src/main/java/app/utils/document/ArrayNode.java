/*
 * Keeps an ordered list of elements named by position. addElement adopts each element and names it
 * by its index, findElement turns a name back into an index, and duplicate rebuilds a deep copy
 * through addElement.
 */
package app.utils.document;

/**
 * An array: elements named by their position ("0", "1", ...).
 */
public class ArrayNode extends ContainerElement {

    public ArrayNode(String name) {
        super(name, FieldType.ARRAY);
    }

    /**
     * Appends the element and renames it to its index.
     */
    public void addElement(DocumentNode element) {
        adopt(element);
        // The size before the append is the new index, so the first element of an empty array
        // becomes "0".
        element.setName(String.valueOf(childList().size()));
        childList().add(element);
    }

    /**
     * The element at the index the name gives, or null when the name is no index in range.
     */
    public DocumentNode findElement(String name) {
        try {
            int index = Integer.parseInt(name);
            // Negative, out-of-range or non-numeric names such as "-1" or "x" give null.
            return index >= 0 && index < childList().size() ? childList().get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean isIndexed() {
        return true;
    }

    /**
     * Deep copy of the name and elements.
     */
    @Override
    public DocumentNode duplicate() {
        ArrayNode copy = new ArrayNode(name);
        for (DocumentNode element : childList()) copy.addElement(element.duplicate());
        return copy;
    }
}
