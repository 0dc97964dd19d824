/*
 * Builds a JFace tree of document nodes from a page of DocsRow documents and maps each document
 * node back to its row through an identity map. show turns each row's document into a
 * DocumentNode2 with nodeOf building the nested fields. It records the row in the map and reopens
 * the nodes that were open before, matching them on row id and path string. The selection helpers
 * read the same map through each node's document reference to give the owner rows and a field
 * path, so they only work on nodes built by the latest show.
 */
package t3.utils.docsview.tableview;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;
import t3.utils.docsview.FieldPath;
import t3.utils.gui.dialogs.preferences.widgets.colors.SyntaxColorKey;
import t3.utils.settings.view.ViewSettings;

/**
 * The tree view of a page of documents: a node for each document, its fields below it (key, value
 * and type), embedded documents and arrays opening level by level. The values of the data types
 * the preferences colour in the tree view are shown in colour. Its selection drives the same
 * commands as the table's.
 */
class DocsTreeView {

    private final DocsTableView owner;
    final TreeViewer viewer;
    /** The row each document node was built from. */
    private final Map<DocumentNode, DocsRow> rows = new IdentityHashMap<>();

    DocsTreeView(DocsTableView owner) {
        this.owner = owner;
        // SWT.MULTI lets several nodes be selected; getSelectedRows folds them into their
        // documents.
        viewer = new TreeViewer(owner, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the list of DocumentNode2 that show passes to setInput, so each
                // document is a root.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object node) {
                return ((DocumentNode) node).listChildren().toArray();
            }

            @Override
            public Object getParent(Object node) {
                return ((DocumentNode) node).getParent();
            }

            @Override
            public boolean hasChildren(Object node) {
                // Uses the node's size, so an empty embedded document or array shows no expander.
                return ((DocumentNode) node).getSize() > 0;
            }
        });
        // A document node shows its row's id in parentheses, looked up in rows. Other nodes show
        // their own name, which is empty for array elements because nodeOf builds them with "".
        addColumn("Key", 220, node -> node instanceof DocumentNode2 ? "(" + owner.toText(rows.get(node).getId()) + ")" : node.getName(), false);
        // Only the Value column is coloured.
        addColumn("Value", 320, this::valueText, true);
        addColumn("Type", 110, node -> node.getFieldType().getDescription(), false);
        owner.hookShortcuts(tree);
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The menu is emptied and refilled by the listeners each time it opens, so items from an
        // earlier opening never pile up.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            owner.listeners.forEach(listener -> listener.fillContextMenu(menu));
        });
    }

    private void addColumn(String title, int width, Function<DocumentNode, String> text, boolean coloured) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((DocumentNode) element);
            }

            @Override
            public Color getForeground(Object element) {
                DocumentNode node = (DocumentNode) element;
                // Only leaves whose type is among the tree types chosen in ViewSettings get a
                // colour; null leaves the tree's default foreground.
                return coloured && node.isLeaf() && ViewSettings.getInstance().getTreeType().contains(node.getFieldType())
                        ? DocsJsonView.colour(viewer.getTree().getDisplay(), keyOf(node.getFieldType())) : null;
            }
        });
    }

    private String valueText(DocumentNode node) {
        // Containers show a count instead of a value, e.g. an array of three elements reads "[ 3
        // elements ]".
        if (node instanceof ArrayNode) {
            return "[ " + node.getSize() + " elements ]";
        }
        if (node instanceof DocumentBase) {
            return "{ " + node.getSize() + " fields }";
        }
        return owner.toText(node.getValue());
    }

    /** The JSON colour a data type is shown in. */
    private static SyntaxColorKey keyOf(FieldType type) {
        switch (type) {
            case STRING:
            case SYMBOL:
            case CODE:
                return SyntaxColorKey.STRING;
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return SyntaxColorKey.NUMBER;
            case BOOLEAN:
                return SyntaxColorKey.BOOLEAN;
            case NULL:
            case UNDEFINED:
                return SyntaxColorKey.NULL;
            // Every type not listed above is shown in the key colour.
            default:
                return SyntaxColorKey.KEY;
        }
    }

    Tree getTree() {
        return viewer.getTree();
    }

    /** Shows these rows, a document node each; the nodes open before stay open. */
    void show(List<DocsRow> shown) {
        // Open nodes are saved as (row id, path) pairs before rows is cleared, because the rebuilt
        // nodes are new objects and cannot be matched by identity; a document node is saved with
        // an empty path.
        List<Map.Entry<Object, String>> open = new ArrayList<>();
        for (Object node : viewer.getExpandedElements()) {
            // getDocumentRef gives the node's top-level document node, the key under which its row
            // was stored.
            DocsRow row = rows.get(((DocumentNode) node).getDocumentRef());
            open.add(new AbstractMap.SimpleEntry<>(row.getId(), node instanceof DocumentNode2 ? "" : ((DocumentNode) node).getPathString()));
        }
        rows.clear();
        List<DocumentNode2> documents = new ArrayList<>();
        List<DocumentNode> reopened = new ArrayList<>();
        for (DocsRow row : shown) {
            DocumentNode2 document = new DocumentNode2("", "_id");
            row.getDocument().forEach((name, value) -> document.addChild(nodeOf(name, value)));
            rows.put(document, row);
            documents.add(document);
            // Entries with this row's id reopen the document itself (empty path) or the node
            // findByPath finds; a path that no longer exists gives null and is dropped. E.g. if
            // "address" of the document with id 5 was open, the new "address" node of id 5 is
            // reopened.
            open.stream().filter(entry -> Objects.equals(entry.getKey(), row.getId()))
                    .map(entry -> entry.getValue().isEmpty() ? document : document.findByPath(entry.getValue()))
                    .filter(node -> node != null).forEach(reopened::add);
        }
        // The input is set first, because the viewer can only expand elements of its current
        // input.
        viewer.setInput(documents);
        viewer.setExpandedElements(reopened.toArray());
    }

    /** The node of a field and, below it, of its fields or elements. */
    @SuppressWarnings("unchecked")
    private static DocumentNode nodeOf(String name, Object value) {
        // Maps become DocumentBase nodes with a child per entry and lists become ArrayNode nodes
        // with unnamed elements, recursing to any depth; any other value is a leaf typed by
        // DocsTableView.typeOf.
        if (value instanceof Map) {
            DocumentBase node = new DocumentBase(name);
            ((Map<String, Object>) value).forEach((field, fieldValue) -> node.addChild(nodeOf(field, fieldValue)));
            return node;
        }
        if (value instanceof List) {
            ArrayNode node = new ArrayNode(name);
            ((List<Object>) value).forEach(element -> node.addElement(nodeOf("", element)));
            return node;
        }
        return new DocumentNode(name, DocsTableView.typeOf(value), value);
    }

    private List<DocumentNode> selection() {
        List<DocumentNode> nodes = new ArrayList<>();
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
            nodes.add((DocumentNode) element);
        }
        return nodes;
    }

    /** The rows of the documents a selected node is in, each once. */
    List<DocsRow> getSelectedRows() {
        // The LinkedHashSet keeps the order of first selection and drops repeats, e.g. two fields
        // of one document and one field of another give two rows.
        LinkedHashSet<DocsRow> selected = new LinkedHashSet<>();
        selection().forEach(node -> selected.add(rows.get(node.getDocumentRef())));
        return new ArrayList<>(selected);
    }

    /** The path of the one selected field, when a field (not a document) is selected. */
    Optional<FieldPath> getSelectedPath() {
        List<DocumentNode> nodes = selection();
        // A path is given only for exactly one selected node that is not a document node; several
        // nodes or a document node give empty.
        return nodes.size() == 1 && !(nodes.get(0) instanceof DocumentNode2) ? Optional.of(FieldPath.of(nodes.get(0).getPathString()))
                : Optional.empty();
    }

    void selectAll() {
        viewer.getTree().selectAll();
    }
}
