/*
 * Shows one page of documents as a table, with a tree view and a JSON view stacked in the same
 * composite over the same rows. Only one of the three is on top at a time. setDocuments wraps the
 * documents as DocsRow objects. refreshColumns then rebuilds the columns through the column model
 * and pushes the rows to the table and to any other view already opened. Mouse, key, focus and
 * menu events pass through the ForwardingTableListener, while headerSelected, headerColumn and
 * navigatedColumn decide which column a command acts on. In-place edits go to
 * DocsViewActions.setValue; reloading, sorting and opening references are callbacks the owner
 * sets.
 */
package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;

import app.utils.document.FieldType;
import t3.utils.ShellCodec;
import t3.utils.docsview.FieldPath;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.events.TableEventListener;
import t3.utils.shortcut.ShortcutTable;

/**
 * The table view of a page of documents: a row per document, a column per field of the level shown
 * (the documents, or an embedded document stepped into). Values of the types that have a cell
 * editor are edited in place and saved to the collection; the context menu and shortcuts run the
 * view's actions. The same documents show instead in the tree view or the JSON view when switched
 * to; the commands then work on the tree's selection (the JSON view selects nothing).
 */
public class DocsTableView extends Composite {

    /**
     * Width in pixels for a visible column whose path has no remembered width.
     */
    private static final int COLUMN_WIDTH = 160;

    /**
     * Copy-on-write, so iterating it while a listener is added or removed does not throw.
     */
    final List<TableEventListener> listeners = new CopyOnWriteArrayList<>();
    final MenuBlocker menuBlocker = new MenuBlocker();
    /**
     * Its selection is the horizontal scroll offset, which columnAt subtracts when mapping a
     * cursor x to a column.
     */
    final ScrollBar horizontalScroll;
    /**
     * Holds the view state (widths, column order, hidden columns) that both the column model and
     * addColumn read and write.
     */
    final DocsViewModel viewModel = new DocsViewModel();

    private final TableViewer viewer;
    private final TableViewerFocusCellManager focusCells;
    private final DocsTableColumns columnModel = new DocsTableColumns(viewModel);
    private final ForwardingTableListener forwarding = new ForwardingTableListener(this);
    private final SelectionState selectionState = new SelectionState(this);
    private final DocsViewActions actions = new DocsViewActions(this);
    private final ShortcutTable shortcuts;
    /**
     * Formats the non-string scalar cell values; see toText.
     */
    private final ShellCodec codec = new ShellCodec();

    /**
     * Replaced as a whole by setDocuments. The same list is the viewer's input and is handed to
     * the tree and JSON views.
     */
    private List<DocsRow> rows = new ArrayList<>();
    /**
     * Indexed like the table's columns in creation order, not in the order the user has dragged
     * them into. rememberColumnOrder, columnAt and getSelectedColumn all depend on that match.
     */
    private List<DocsColumn> columns = new ArrayList<>();
    /**
     * True after the context menu opened over the header. Any mouse press, table key press or
     * navigation clears it.
     */
    private boolean headerSelected;
    /**
     * Creation index of the header column under the cursor when the menu opened, or -1 past the
     * last column.
     */
    private int headerColumn = -1;
    /** The column moved to by a navigation command, until the user moves the focus cell. */
    private int navigatedColumn = -1;
    private MongoCollection<Document> collection;
    /**
     * No-op defaults, so calls made before the owner sets a callback do nothing.
     */
    private Runnable reloader = () -> { };
    private Consumer<DBRef> referenceOpener = ref -> { };
    private Consumer<FieldPath> sorter = path -> { };
    private Supplier<Bson> queryFilter;
    /**
     * Its topControl says which view is shown; selection and selectAll compare it with the table,
     * tree and JSON controls.
     */
    private final StackLayout stack = new StackLayout();
    /**
     * Created by the first showTree or showJson and null until then; showInOtherViews only
     * refreshes the ones that exist.
     */
    DocsTreeView tree;
    DocsJsonView json;

    /** Suppresses the context menu while set, for example while a cell is being edited. */
    static final class MenuBlocker {

        private boolean active;

        boolean isActive() {
            return active;
        }
    }

    public DocsTableView(Composite parent, int style) {
        super(parent, style);
        // The table, and later the tree and JSON views, are children of this composite, and the
        // stack shows one of them at a time.
        setLayout(stack);
        viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = viewer.getTable();
        stack.topControl = table;
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        horizontalScroll = table.getHorizontalBar();
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Tracks and paints a focus cell inside the full-row selection; selectedColumnIndex reads
        // its column.
        focusCells = new TableViewerFocusCellManager(viewer, new FocusCellOwnerDrawHighlighter(viewer));
        // Only a double-click, a programmatic request or F2 opens a cell editor, so a single click
        // just selects.
        ColumnViewerEditorActivationStrategy activation = new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                        || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
                        || event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2;
            }
        };
        // Keyboard activation is what lets the F2 case above reach the strategy.
        TableViewerEditor.create(viewer, focusCells, activation, ColumnViewerEditor.KEYBOARD_ACTIVATION);
        shortcuts = TableViewMenuBindings.createMenuBindings(this);

        table.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                forwarding.focusGained(e);
            }

            @Override
            public void focusLost(FocusEvent e) {
                forwarding.focusLost(e);
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // A click hands the choice of column back to the focus cell.
                headerSelected = false;
                navigatedColumn = -1;
                forwarding.mouseClicked(e);
            }
        });
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // While an editor is open, keys are left to it and no shortcut runs.
                if (viewer.isCellEditorActive()) {
                    return;
                }
                headerSelected = false;
                forwarding.keyPressed(e);
                // Left and right move the focus cell to another column, so a column chosen by
                // navigation no longer applies; up and down keep it.
                if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
                    navigatedColumn = -1;
                }
                if (shortcuts.runFor(e.keyCode, e.stateMask)) {
                    // Stops the table's own handling of a key the shortcuts used.
                    e.doit = false;
                }
            }
        });
        Menu menu = new Menu(table);
        table.setMenu(menu);
        menu.addListener(SWT.Show, e -> {
            // The items from the last opening are disposed, so the menu is refilled from empty
            // every time it shows.
            for (var item : menu.getItems()) {
                item.dispose();
            }
            Point at = table.toControl(getDisplay().getCursorLocation());
            // A cursor y from 0 up to the header height counts as the header, and the column under
            // it is kept for getSelectedColumn.
            headerSelected = at.y >= 0 && at.y < table.getHeaderHeight();
            if (headerSelected) {
                headerColumn = columnAt(at.x);
            }
            forwarding.fillContextMenu(menu);
        });
        menu.addListener(SWT.Hide, e -> forwarding.contextMenuHidden(menu));
        // Supplies the view's own menu entries as one of the listeners.
        listeners.add(new DocsTableMenu(this));
    }

    /** The collection that edits are saved to; null makes the view read-only. */
    public void setCollection(MongoCollection<Document> collection) {
        this.collection = collection;
    }

    public MongoCollection<Document> getCollection() {
        return collection;
    }

    /** What reads the documents again (the tab's query). */
    public void setReloader(Runnable reloader) {
        this.reloader = reloader;
    }

    void reload() {
        reloader.run();
    }

    /** What opens the document a reference points at. */
    public void setReferenceOpener(Consumer<DBRef> referenceOpener) {
        this.referenceOpener = referenceOpener;
    }

    void openReference(DBRef ref) {
        referenceOpener.accept(ref);
    }

    /** The filter of the query whose documents the view shows; null when it shows no query's. */
    public void setQueryFilter(Supplier<Bson> queryFilter) {
        this.queryFilter = queryFilter;
    }

    public Supplier<Bson> getQueryFilter() {
        return queryFilter;
    }

    /** What sorts the rows when a column's header is clicked, by the column's sort key. */
    public void setSorter(Consumer<FieldPath> sorter) {
        this.sorter = sorter;
    }

    /** Shows these documents, a row each. */
    public void setDocuments(List<Document> documents) {
        rows = new ArrayList<>();
        for (Document document : documents) {
            rows.add(new DocsRow(document));
        }
        refreshColumns();
        forwarding.contentChanged();
    }

    public List<DocsRow> getRows() {
        return rows;
    }

    public List<DocsRow> getSelectedRows() {
        // With the tree on top, its selection is used. The JSON view selects nothing, so it gives
        // an empty list.
        if (stack.topControl != viewer.getTable()) {
            return isTreeShown() ? tree.getSelectedRows() : List.of();
        }
        List<DocsRow> selected = new ArrayList<>();
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
            // The input is the rows list, so every selected element is a DocsRow.
            selected.add((DocsRow) element);
        }
        return selected;
    }

    /** The column model: the level shown and its columns. */
    public DocsTableColumns getColumns() {
        return columnModel;
    }

    public Table getTable() {
        return viewer.getTable();
    }

    boolean isHeaderSelected() {
        return headerSelected;
    }

    /** The column of the focused cell, or of the header the menu was opened on. */
    public Optional<DocsColumn> getSelectedColumn() {
        if (stack.topControl != viewer.getTable()) {
            // The tree gives a field path, which becomes a column at any depth; the JSON view
            // gives none.
            return isTreeShown() ? tree.getSelectedPath().map(columnModel::columnOf) : Optional.empty();
        }
        int index = headerSelected ? headerColumn : selectedColumnIndex();
        // The bounds check turns -1, or an index left over from a column list since rebuilt, into
        // empty.
        return index >= 0 && index < columns.size() ? Optional.of(columns.get(index)) : Optional.empty();
    }

    private int selectedColumnIndex() {
        // navigate selects a row without moving the focus cell, so its column wins until the user
        // moves the focus.
        if (navigatedColumn >= 0) {
            return navigatedColumn;
        }
        ViewerCell cell = focusCells.getFocusCell();
        return cell == null ? -1 : cell.getColumnIndex();
    }

    private int columnAt(int x) {
        Table table = viewer.getTable();
        // Walks columns in display order from the left edge shifted by the scroll. With widths 100
        // and 160 scrolled by 50, they span -50..50 and 50..210, so x 60 hits the second. The
        // result is a creation index.
        int left = -horizontalScroll.getSelection();
        for (int index : table.getColumnOrder()) {
            int width = table.getColumn(index).getWidth();
            if (x >= left && x < left + width) {
                return index;
            }
            left += width;
        }
        return -1;
    }

    /** Builds the columns again from the rows and the view state, then shows the rows. */
    public void refreshColumns() {
        Table table = viewer.getTable();
        // Redraw is off while the columns are disposed and rebuilt, and the finally turns it back
        // on even if building fails.
        table.setRedraw(false);
        try {
            // The old columns are disposed first, so creation indexes start at 0 again and line up
            // with the new columns list.
            for (TableColumn column : table.getColumns()) {
                column.dispose();
            }
            columns = columnModel.columnsFor(rows);
            for (DocsColumn column : columns) {
                addColumn(column);
            }
            viewer.setInput(rows);
        } finally {
            table.setRedraw(true);
        }
        // Runs after the table is set up, so the tree and JSON views show the same rows.
        showInOtherViews();
    }

    /** Shows the rows again in the tree and JSON views that have been opened. */
    private void showInOtherViews() {
        if (tree != null) {
            tree.show(rows);
        }
        if (json != null) {
            json.show(rows);
        }
    }

    private boolean isTreeShown() {
        return tree != null && stack.topControl == tree.getTree();
    }

    /** Shows the documents in the table. */
    public void showTable() {
        showView(viewer.getTable());
        // The columns are rebuilt from the current rows and state each time the table comes back
        // on top.
        refreshColumns();
    }

    /** Shows the documents as a tree of their fields. */
    public void showTree() {
        if (tree == null) {
            tree = new DocsTreeView(this);
            // A new tree is filled once here; later row changes reach it through showInOtherViews.
            tree.show(rows);
        }
        showView(tree.getTree());
    }

    /** Shows the documents as JSON text. */
    public void showJson() {
        if (json == null) {
            json = new DocsJsonView(this);
            json.show(rows);
        }
        showView(json.getText());
    }

    private void showView(Control control) {
        stack.topControl = control;
        // A stack layout only shows a new top control after a layout.
        layout();
        control.setFocus();
    }

    /** Runs the view's commands on their keys in a view other than the table. */
    void hookShortcuts(Control control) {
        control.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (shortcuts.runFor(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });
    }

    private void addColumn(DocsColumn column) {
        String path = column.getField().getPath().toString();
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        TableColumn tableColumn = viewerColumn.getColumn();
        tableColumn.setText(column.getField().getPath().getName());
        tableColumn.setToolTipText(path);
        Integer width = viewModel.getState().getWidth(path);
        // A hidden column stays in the table with width 0 and cannot be resized. A visible one
        // uses its remembered width or COLUMN_WIDTH.
        tableColumn.setWidth(column.isHidden() ? 0 : width != null ? width : COLUMN_WIDTH);
        tableColumn.setResizable(!column.isHidden());
        tableColumn.setMoveable(true);
        tableColumn.addListener(SWT.Resize, e -> {
            // Widths of hidden columns and columns dragged to zero are not saved, so showing a
            // column again brings back its last real width.
            if (!column.isHidden() && tableColumn.getWidth() > 0) {
                viewModel.getState().setWidth(path, tableColumn.getWidth());
            }
        });
        tableColumn.addListener(SWT.Move, e -> rememberColumnOrder());
        // A header click sorts by the column's sort key, through the owner's sorter.
        tableColumn.addListener(SWT.Selection, e -> sorter.accept(column.getSortKey()));
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A field missing from the row shows as an empty cell.
                return ((Optional<?>) column.getValue((DocsRow) element)).map(DocsTableView.this::toText).orElse("");
            }
        });
        viewerColumn.setEditingSupport(new CellEditing(column));
    }

    private void rememberColumnOrder() {
        int[] order = viewer.getTable().getColumnOrder();
        // order[position] is a creation index. Order [2, 0, 1] maps the third column's path to 0,
        // the first's to 1 and the second's to 2. Positions of paths not shown now stay in the
        // map.
        for (int position = 0; position < order.length; position++) {
            viewModel.getState().getColumnOrder().put(columns.get(order[position]).getField().getPath().toString(), position);
        }
    }

    /** A value as the table shows it. */
    String toText(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        // A Document is a Map, so an embedded document shows as a count such as "{ 3 fields }",
        // and an array as an element count.
        if (value instanceof Map) {
            return "{ " + ((Map<?, ?>) value).size() + " fields }";
        }
        if (value instanceof Collection) {
            return "[ " + ((Collection<?>) value).size() + " elements ]";
        }
        // Any other value is left to the shell codec's formatter.
        return codec.getFormatter().format(value).text;
    }

    /** The type of a value as the documents hold it. */
    public static FieldType typeOf(Object value) {
        // The checks run in order, so CodeWithScope, a subclass of Code, is tested before Code,
        // and maps before collections. A value matching none gives UNKNOWN.
        if (value == null) {
            return FieldType.NULL;
        } else if (value instanceof String) {
            return FieldType.STRING;
        } else if (value instanceof Integer) {
            return FieldType.NUMBER_INT;
        } else if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        } else if (value instanceof Double) {
            return FieldType.NUMBER;
        } else if (value instanceof Decimal128) {
            return FieldType.NUMBER_DECIMAL;
        } else if (value instanceof Boolean) {
            return FieldType.BOOLEAN;
        } else if (value instanceof Date) {
            return FieldType.DATE;
        } else if (value instanceof ObjectId) {
            return FieldType.OBJECT_ID;
        } else if (value instanceof BsonRegularExpression) {
            return FieldType.REGEX;
        } else if (value instanceof BsonTimestamp) {
            return FieldType.TIMESTAMP;
        } else if (value instanceof CodeWithScope) {
            return FieldType.CODE_WITH_SCOPE;
        } else if (value instanceof Code) {
            return FieldType.CODE;
        } else if (value instanceof Symbol) {
            return FieldType.SYMBOL;
        } else if (value instanceof DBRef) {
            return FieldType.DBREF;
        } else if (value instanceof Binary) {
            return FieldType.BINARY;
        } else if (value instanceof Map) {
            return FieldType.OBJECT;
        } else if (value instanceof Collection) {
            return FieldType.ARRAY;
        } else if (value instanceof MinKey) {
            return FieldType.MIN_KEY;
        } else if (value instanceof MaxKey) {
            return FieldType.MAX_KEY;
        }
        return FieldType.UNKNOWN;
    }

    /** Edits a column's values in place; a changed value is saved to the collection. */
    private final class CellEditing extends EditingSupport {

        private final DocsColumn column;

        CellEditing(DocsColumn column) {
            super(viewer);
            this.column = column;
        }

        private Object valueOf(Object element) {
            // Null when the field is absent from the row.
            return ((Optional<?>) column.getValue((DocsRow) element)).orElse(null);
        }

        @Override
        protected boolean canEdit(Object element) {
            // Editing needs a collection to save to, a column other than the top-level _id, and a
            // value present in this row, so a missing field cannot be created here.
            return collection != null && !column.getField().getPath().equals(columnModel.getIdPath())
                    && ((Optional<?>) column.getValue((DocsRow) element)).isPresent();
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // The editor is chosen per cell from the type of the value held now, so cells in one
            // column can get different editors.
            return CellEditorFactory.createCellEditor(typeOf(valueOf(element)), viewer.getTable());
        }

        @Override
        protected Object getValue(Object element) {
            return valueOf(element);
        }

        @Override
        protected void setValue(Object element, Object value) {
            // A null result, or a value equal to the current one, is dropped, so closing an editor
            // without a change saves nothing.
            if (value != null && !value.equals(valueOf(element))) {
                actions.setValue((DocsRow) element, column.getField().getPath(), value);
            }
        }
    }

    /** Shows the row again after its document changed. */
    void update(DocsRow row) {
        // Null properties relabel every column of the row; the tree and JSON views are rebuilt in
        // full.
        viewer.update(row, null);
        showInOtherViews();
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public DocsViewActions getActions() {
        return actions;
    }

    /** Hides the selected column, or shows it again. */
    public void toggleColumn() {
        getSelectedColumn().ifPresent(column -> {
            // The rebuild gives the toggled column width 0, or its width back.
            viewModel.getState().toggleHidden(column);
            refreshColumns();
        });
    }

    /** Shows the fields of the selected column's embedded documents instead of the column. */
    public void toggleEmbeddedFields() {
        // Same as stepInto with only the column check.
        stepInto(false);
    }

    /** Shows the fields of the selected embedded document (or column) as the table's columns. */
    public void stepInto(boolean cell) {
        Optional<DocsColumn> column = getSelectedColumn();
        // The level changes only when a column is selected and the selection state allows stepping
        // into the cell (when cell is true) or into the column.
        if (column.isPresent() && (cell ? selectionState.canStepIntoCell() : selectionState.canStepIntoColumn())
                || column.isPresent() && selectionState.canStepIntoColumn()) {
            FieldPath path = column.get().getField().getPath();
            // The root becomes the column's full dotted path, so columnsFor then lists the fields
            // of the value at that path in each document.
            columnModel.setRoot(path);
            refreshColumns();
        }
    }

    /** Goes back to the level above the one shown. */
    public void stepOut() {
        FieldPath root = columnModel.getRoot();
        if (root != null) {
            String text = root.toString();
            int dot = text.lastIndexOf('.');
            // Drops the last segment: "a.b.c" goes to "a.b", and "a" goes back to the documents
            // themselves (null).
            columnModel.setRoot(dot < 0 ? null : FieldPath.of(text.substring(0, dot)));
            refreshColumns();
        }
    }

    public void selectAll() {
        if (isTreeShown()) {
            tree.selectAll();
        } else if (json != null && stack.topControl == json.getText()) {
            json.getText().selectAll();
        } else {
            viewer.getTable().selectAll();
        }
    }

    public void navigateToFirstRow() {
        // Keeps the current column, or the first one when none is known.
        navigate(0, Math.max(selectedColumnIndex(), 0));
    }

    public void navigateToLastRow() {
        // With no rows this is -1, and navigate does nothing.
        navigate(rows.size() - 1, Math.max(selectedColumnIndex(), 0));
    }

    public void navigateToFirstColumn() {
        // Column numbers here are creation indexes, so 0 is the first column created even if
        // another was dragged to its left.
        navigate(selectedRowIndex(), 0);
    }

    public void navigateToLastColumn() {
        navigate(selectedRowIndex(), columns.size() - 1);
    }

    private int selectedRowIndex() {
        // Row 0 when nothing is selected.
        return Math.max(viewer.getTable().getSelectionIndex(), 0);
    }

    private void navigate(int row, int column) {
        // Out-of-range targets, such as any target in an empty table, are ignored.
        if (row < 0 || row >= rows.size() || column < 0 || column >= columns.size()) {
            return;
        }
        Table table = viewer.getTable();
        // Replaces the whole selection with this one row.
        table.setSelection(row);
        table.showColumn(table.getColumn(column));
        table.showSelection();
        headerSelected = false;
        // Recorded because the focus cell does not move; selectedColumnIndex then reports this
        // column.
        navigatedColumn = column;
    }
}
