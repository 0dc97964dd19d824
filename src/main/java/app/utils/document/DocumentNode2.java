/*
 * A document node that names one of its children as its key. The key child is looked up by name
 * for its raw value or its evaluated result, and it stays first when the children are sorted.
 * Adding a child sets the volatile modified flag, which copyDocument also sets on the copy for
 * each child it duplicates. registerConverters aliases element names to this class's fields on a
 * given XStream instance.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.Evaluator;

public class DocumentNode2 extends DocumentBase {

    // field names are looked up by name for the XStream aliases below
    private String keyName;
    private int depth;
    protected volatile boolean modified = false;
    public boolean cjg = false;

    public DocumentNode2() {
        this("", "");
    }

    public DocumentNode2(String name, String keyName) {
        super(name);
        this.keyName = keyName;
        // The node is its own document reference; copyDocument sets the same on each copy.
        this.documentRef = this;
        this.type = FieldType.DOCUMENT;
        this.depth = 0;
    }

    /**
     * Returns null when no child has the key name, including when that name is empty.
     */
    public DocumentNode getKeyElement() {
        return getChild(keyName);
    }

    public Object getKeyValue() {
        DocumentNode keyChild = getKeyElement();
        if (keyChild == null) return null;
        return keyChild.getValue();
    }

    public Object resolve(Evaluator evaluator) {
        DocumentNode keyChild = getKeyElement();
        if (keyChild == null) return null;
        return keyChild.evaluate(evaluator);
    }


    public String getKeyName() {
        return keyName;
    }


    /**
     * Direct children of the given type always come first. With deep set, each direct
     * ContainerElement child then appends its own descendants of that type.
     */
    public List getChildrenOfType(FieldType type, boolean deep) {
        List list = listChildren().stream().filter(child -> child.getFieldType() == type).collect(Collectors.toList());
        if (deep) {
            List<DocumentNode> subDocs = listChildren().stream().filter(child -> child instanceof ContainerElement).collect(Collectors.toList());
            for (DocumentNode subDoc : subDocs) {
                list.addAll(((ContainerElement) subDoc).getDescendantsOfType(type));
            }
        }

        return list;
    }

    @Override
    protected void sortChildren() {
        // Rebuilds the children array from the list held in value, so value must be an ArrayList
        // of nodes here or the cast fails.
        ArrayList list = (ArrayList) value;
        children = new DocumentNode[0];
        children = (DocumentNode[]) (list.toArray(children));
        int start = 0;
        // keep the key element first
        if (!list.isEmpty() && ((DocumentNode) list.get(0)).name.equals(keyName)) start = 1;
        Arrays.sort(children, start, list.size(), childComparator);
    }//sortChildren

    @Override
    public void addChild(DocumentNode child) {
        modified = true;
        super.addChild(child);
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isModified() {
        return modified;
    }


    @Override
    public String getLabel() {
        return "";
    }

    /**
     * Copies the key name, the name and a duplicate of each child. Depth is not copied and stays
     * 0, and modified ends up true whenever at least one child is copied.
     */
    public DocumentNode2 copyDocument() {
        DocumentNode2 doc2 = new DocumentNode2();
        doc2.keyName = this.keyName;
        doc2.documentRef = doc2;
        doc2.name = this.name;
        for (DocumentNode child : listChildren()) {
            DocumentNode entry = child.duplicate();
            doc2.addChild(entry);
        }
        return doc2;
    }

    public static void registerConverters(XStream xstream) {
        xstream.aliasType("t3.utils.document.g", DocumentNode2.class);
        try {
            // getDeclaredField throws if a field is renamed, and the catch below logs it. The
            // three groups here map different element names onto the same four fields.
            xstream.aliasField("aWq", DocumentNode2.class, DocumentNode2.class.getDeclaredField("keyName").getName());
            xstream.aliasField("bge", DocumentNode2.class, DocumentNode2.class.getDeclaredField("depth").getName());
            xstream.aliasField("bgf", DocumentNode2.class, DocumentNode2.class.getDeclaredField("modified").getName());
            xstream.aliasField("bgg", DocumentNode2.class, DocumentNode2.class.getDeclaredField("cjg").getName());
            xstream.aliasField("aXs", DocumentNode2.class, DocumentNode2.class.getDeclaredField("keyName").getName());
            xstream.aliasField("bhg", DocumentNode2.class, DocumentNode2.class.getDeclaredField("depth").getName());
            xstream.aliasField("bhh", DocumentNode2.class, DocumentNode2.class.getDeclaredField("modified").getName());
            xstream.aliasField("bhi", DocumentNode2.class, DocumentNode2.class.getDeclaredField("cjg").getName());
            xstream.aliasField("aXO", DocumentNode2.class, DocumentNode2.class.getDeclaredField("keyName").getName());
            xstream.aliasField("bhI", DocumentNode2.class, DocumentNode2.class.getDeclaredField("depth").getName());
            xstream.aliasField("bhJ", DocumentNode2.class, DocumentNode2.class.getDeclaredField("modified").getName());
            xstream.aliasField("bhK", DocumentNode2.class, DocumentNode2.class.getDeclaredField("cjg").getName());

        } catch (NoSuchFieldException ex) {
            // All aliases share one try block, so a missing field stops the ones after it from
            // being registered.
            Logger.error(ex, "Field not found");
        }
    }


    @Override
    public DocumentNode duplicate() {
        return copyDocument();
    }
}
