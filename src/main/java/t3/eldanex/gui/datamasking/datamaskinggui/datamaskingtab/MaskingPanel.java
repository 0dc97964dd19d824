/*
 * Builds the Data Masking tab in one constructor: a message, a three-column tree of fields, a
 * filter row, a command row, the preview, a check list of units and a run row. For each (database,
 * collection) pair given, it makes a unit whose target is the same collection with "_masked"
 * appended, reads up to SAMPLE_SIZE documents, infers their schema and builds an unmasked mapping
 * tree from it. Every filter change, command, undo, redo or refresh ends in reload, which rebuilds
 * the whole tree from the units' mappings and selects the mappings that were selected before. The
 * panel is also the MappingSelection that commands use to reach the current unit's mappings, and
 * Run hands the enabled units to a DataMaskingExecutor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import t3.datamasking.MaskingLimitGuard;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditMaskingCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;
import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.SchemaAnalyzer;
import t3.utils.connman.Connection;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.sqlexport.schema.CompositeType;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.transfer.DocumentConverter;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The content of the Data Masking tab: for each collection to mask, the tree of its fields with
 * their types, inferred from a sample of its documents, and their masking; the filters, the
 * command bar, the preview of the selected field's masking, the units and the run.
 */
public class MaskingPanel extends Composite
        implements TabContext, UiThreadExecutor, ItemProvider, SelectionProvider, MappingSelection {

    /** How many documents of a collection are read to infer its fields. */
    static final int SAMPLE_SIZE = 50;

    /**
     * Set at the end of the constructor: a hint when there is nothing to mask, otherwise the
     * sample size and the connection.
     */
    final Label message;
    /**
     * Top-level items carry a MaskingUnit as data and deeper items a MaskingMapping; getItem,
     * getSelectedMappings and find rely on this split.
     */
    final Tree fields;
    /**
     * Checking a row sets the unit's enabled flag, which decides what runMasking runs; the row
     * selection is separate and is what getSelectedUnits reads.
     */
    final CheckboxTableViewer viewer;
    final CommandBar commandBar;
    /**
     * Item 0 means no masking, and item i stands for allMaskingMethods().get(i - 1), as
     * getChosenRule reads it.
     */
    final Combo ruleChoice;
    final PreviewComposite preview;
    final Label target;
    private final FilterPanel filter;
    /**
     * Wraps the show combo, whose selection index picks a FieldFilter in shows.
     */
    private final TabContent mode;
    private final Connection connection;
    /**
     * Kept in the order of the given pairs; the first unit is what getItem falls back to.
     */
    private final List<MaskingUnit> units = new ArrayList<>();
    /** Each unit's sampled documents, or the error that kept them from being read. */
    private final Map<MaskingUnit, Object> samples = new HashMap<>();

    /**
     * Widgets are created in the order they appear, since GridLayout places a composite's children
     * in creation order.
     */
    private MaskingPanel(Composite parent, Connection connection, List<?> connectionInfo) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(new GridLayout());
        message = new Label(this, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        fields = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        fields.setHeaderVisible(true);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Column indices 0, 1 and 2 are where reload and addItems write the name, the types and
        // the rule descriptions.
        for (String title : new String[] {"Field", "Type", "Masking"}) {
            TreeColumn column = new TreeColumn(fields, SWT.LEFT);
            column.setText(title);
            column.setWidth(250);
        }

        Composite filters = row();
        new Label(filters, SWT.NONE).setText("Type:");
        Combo typeCombo = new Combo(filters, SWT.READ_ONLY);
        typeCombo.add("All");
        // Item 0 is All and item i stands for allSqlExportTypes().get(i - 1), the mapping that
        // shows relies on.
        MaskingLimitGuard.allSqlExportTypes().forEach(t -> typeCombo.add(t.toString()));
        typeCombo.select(0);
        new Label(filters, SWT.NONE).setText("Rule:");
        filter = new FilterPanel(typeCombo, new Combo(filters, SWT.READ_ONLY));
        // Called once directly, with a null event, for the type selected at start; the same
        // listener class then follows each later change.
        new TypeFilterSelectionListener(filter).widgetSelected(null);
        typeCombo.addSelectionListener(new TypeFilterSelectionListener(filter));
        new Label(filters, SWT.NONE).setText("Show:");
        mode = new TabContent(new Combo(filters, SWT.READ_ONLY));
        // Added in declaration order, so index i is FieldFilter.values()[i]: all, masked,
        // unmasked.
        EnumSet.allOf(FieldFilter.class).forEach(f -> mode.filterCombo.add(f.name().toLowerCase()));
        mode.filterCombo.select(0);
        // Each filter change rebuilds the tree so that it shows only what the filters let through.
        typeCombo.addListener(SWT.Selection, e -> reload(null));
        filter.ruleCombo.addListener(SWT.Selection, e -> reload(null));
        mode.filterCombo.addListener(SWT.Selection, e -> {
            // The mode listener is given the current unit's settings, or null when there are no
            // units, before the tree is rebuilt.
            new ModeSelectionListener(mode, getItem() == null ? null : getItem().getSettings()).widgetSelected(null);
            reload(null);
        });

        Composite commands = row();
        new Label(commands, SWT.NONE).setText("Masking rule:");
        ruleChoice = new Combo(commands, SWT.READ_ONLY);
        ruleChoice.add("(not masked)");
        MaskingLimitGuard.allMaskingMethods().forEach(r -> ruleChoice.add(r.getDescription()));
        ruleChoice.select(0);
        commandBar = MaskingLimitGuard.createFullCommandBar(this);
        // One button per command, in the bar's insertion order, labelled by MaskingLimitGuard.
        for (Map.Entry<UUID, UndoableAction> command : commandBar.getCommands().entrySet()) {
            Button button = button(commands, MaskingLimitGuard.getCommandLabel(command.getValue()));
            // The add-child command gets its own selection listener over the whole bar and no
            // reload here; every other command goes through run, which rebuilds the tree after it.
            if (command.getKey().equals(AddChildFieldAction.instanceId)) {
                button.addSelectionListener(new ActionSelectionListener(commandBar));
            } else {
                button.addListener(SWT.Selection, e -> run(command.getKey()));
            }
        }
        // Undo and redo change mappings without touching the tree, so both rebuild it afterwards.
        button(commands, "Undo").addListener(SWT.Selection, e -> {
            commandBar.undo();
            reload(null);
        });
        button(commands, "Redo").addListener(SWT.Selection, e -> {
            commandBar.redo();
            reload(null);
        });
        button(commands, "Apply Default").addSelectionListener(new ApplyDefaultSelectionListener(new MaskingController(commandBar)));
        button(commands, "Refresh").addSelectionListener(new RefreshSelectionListener(this));

        // Any preview event recomputes the preview from the selected field and the chosen rule.
        preview = PreviewComposite.create(this, (event, data) -> updatePreview());
        ruleChoice.addListener(SWT.Selection, e -> updatePreview());
        // Selecting a field loads its first sample value into the preview input; a unit row, no
        // selection, or no document holding the field gives an empty text.
        fields.addListener(SWT.Selection, e -> {
            MaskingMapping selected = getSelectedMapping();
            Object value = selected == null ? null : sampleValue(selected);
            preview.setInputText(value == null ? "" : value.toString());
            updatePreview();
        });

        MaskingView view = new MaskingView(this);
        viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new MaskingLabelProvider(view)));
        viewer.setCheckStateProvider(new CheckStateProvider(view));
        // The list is refreshed once the unit's flag has changed.
        viewer.addCheckStateListener(e -> {
            ((MaskingUnit) e.getElement()).setEnabled(e.getChecked());
            viewer.refresh();
        });
        // Rows can be dragged as text with a move operation, handled by a ColumnDragListener over
        // the same view.
        DragSource drag = new DragSource(viewer.getTable(), DND.DROP_MOVE);
        drag.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        drag.addDragListener(new ColumnDragListener(view));

        Composite run = row();
        target = new Label(run, SWT.NONE);
        button(run, "Run").addListener(SWT.Selection, e -> runMasking());

        // Without a connection or pairs, units stay empty: the tree shows nothing, getItem returns
        // null and Run finds nothing enabled.
        if (connection == null || connectionInfo.isEmpty()) {
            message.setText("Select the collections to mask in the tree, then open Data Masking.");
            return;
        }
        message.setText("Fields of the collections to mask, from up to " + SAMPLE_SIZE
                + " documents of each (" + connection + ")");
        for (Object info : connectionInfo) {
            // Each element must be a Pair of two Strings, database first, then collection;
            // anything else throws ClassCastException.
            Pair<?, ?> names = (Pair<?, ?>) info;
            String database = (String) names.getFirst();
            String collection = (String) names.getSecond();
            // The target is the same database with "_masked" added, so shop.orders is masked into
            // shop.orders_masked; the third argument is passed as null.
            MaskingUnit unit = new MaskingUnit(CollectionMask.create(connection, database, collection),
                    CollectionMask.create(connection, database, collection + "_masked"), null);
            // Sampling before adding gives the unit the settings that reload needs for every unit.
            sample(unit);
            units.add(unit);
        }
        viewer.setInput(units);
        reload(null);
    }

    private Composite row() {
        Composite row = new Composite(this, SWT.NONE);
        row.setLayout(new RowLayout());
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return row;
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    /** Reads the unit's sample and makes its settings: its fields, none of them masked. */
    private void sample(MaskingUnit unit) {
        String database = unit.getSourceCollection().getDatabaseName();
        String collection = unit.getSourceCollection().getCollectionName();
        try {
            List<DocumentNode2> sample = new ArrayList<>();
            // find() with limit reads at most SAMPLE_SIZE documents in whatever order the server
            // returns them; an empty collection gives an empty sample.
            for (Document document : connection.getDatabase(database).getCollection(collection).find()
                    .limit(SAMPLE_SIZE)) {
                sample.add(DocumentConverter.convert(document));
            }
            SchemaField root = SchemaAnalyzer.analyze(collection, sample, false, false, false);
            MaskingMapping mapping = new MaskingMapping(null, root);
            // Each call builds fresh settings, so after a refresh the unit's mappings are new
            // objects with no masking on them.
            addMappings(mapping);
            unit.setSettings(new MaskingSettings(mapping));
            samples.put(unit, sample);
        } catch (RuntimeException e) {
            // A failed read still gives the unit settings, with a root of an empty object type
            // named after the collection, so reload can show it; the exception is stored for the
            // tree's second column.
            Logger.error(e, "Could not read {}.{}", database, collection);
            unit.setSettings(new MaskingSettings(new MaskingMapping(null, new SchemaField(null, collection, t3.utils.sqlexport.schema.ObjectType.create()))));
            samples.put(unit, e);
        }
    }

    /** Adds the mappings of the fields of the mapping's object or array type under it. */
    public static void addMappings(MaskingMapping parent) {
        // Only composite types have child fields; the recursion follows them to any depth and
        // appends children in the order the type lists them.
        if (parent.getField().getType() instanceof CompositeType composite) {
            for (SchemaField child : composite.getFields()) {
                MaskingMapping mapping = new MaskingMapping(parent, child);
                parent.addChild(mapping, true);
                addMappings(mapping);
            }
        }
    }

    /** Reads the units' fields again. */
    void refresh() {
        // Sampling again replaces every unit's settings before the rebuild.
        units.forEach(this::sample);
        reload(null);
    }

    private void run(UUID command) {
        commandBar.runAction(command);
        reload(null);
    }

    /** Shows the units' mappings again, as the filters let them; keeps the selection. */
    @Override
    public void reload(MaskingSettings settings) {
        // The selection is read before removeAll disposes the items and is restored afterwards by
        // identity; mappings that a refresh replaced are no longer found, so their selection is
        // lost.
        List<MaskingMapping> selected = getSelectedMappings();
        fields.removeAll();
        for (MaskingUnit unit : units) {
            TreeItem item = new TreeItem(fields, SWT.NONE);
            item.setData(unit);
            item.setText(0, unit.getSourceCollection().toString());
            Object sample = samples.get(unit);
            // A List means the sample was read and shows its size, for example "50 documents
            // read"; otherwise the stored exception's message is shown.
            item.setText(1, sample instanceof List<?> list ? list.size() + " documents read"
                    : "Could not be read: " + ((Exception) sample).getMessage());
            addItems(item, unit.getSettings().getMapping());
            item.setExpanded(true);
        }
        selected.forEach(this::select);
        MaskingUnit unit = getItem();
        // Names the target of the selected row's unit, or of the first unit; layout is needed
        // because the label's text width changes.
        target.setText(unit == null ? "" : "Target: " + unit.getTargetCollection());
        target.getParent().layout();
        viewer.refresh();
    }

    /**
     * A row is added for each child that shows; a hidden child's own children go under the nearest
     * shown ancestor, so a matching nested field stays visible when its parent is filtered out.
     */
    private void addItems(TreeItem parent, MaskingMapping mapping) {
        for (MaskingMapping child : mapping.getChildren()) {
            TreeItem item = parent;
            if (shows(child)) {
                item = new TreeItem(parent, SWT.NONE);
                item.setData(child);
                item.setText(0, child.getField().getName());
                item.setText(1, child.getField().getTypes().stream().map(SchemaType::toString).collect(Collectors.joining(", ")));
                // Rule descriptions of all the field's configs, duplicates removed, so a field
                // masked by one rule for two types shows it once.
                item.setText(2, child.getConfigs().values().stream().map(c -> c.getRule().getDescription())
                        .distinct().collect(Collectors.joining(", ")));
            }
            addItems(item, child);
            item.setExpanded(true);
        }
    }

    /** Whether the filters (type, rule, masked or not) let the mapping show. */
    private boolean shows(MaskingMapping mapping) {
        int type = filter.typeCombo.getSelectionIndex();
        int rule = filter.ruleCombo.getSelectionIndex();
        // getSelectionIndex gives -1 with nothing selected, which Math.max turns into ALL.
        FieldFilter shown = FieldFilter.values()[Math.max(0, mode.filterCombo.getSelectionIndex())];
        // Type index 0 is All, while index 3 requires allSqlExportTypes().get(2) among the field's
        // types; rule index 0 is any rule, otherwise some config's rule description must equal
        // ruleNames at that index; MASKED keeps fields with configs and UNMASKED those without.
        return (type <= 0 || mapping.getField().getTypes().contains(MaskingLimitGuard.allSqlExportTypes().get(type - 1)))
                && (rule <= 0 || mapping.getConfigs().values().stream()
                        .anyMatch(c -> c.getRule().getDescription().equals(filter.ruleNames.get(rule))))
                && (shown == FieldFilter.ALL || (shown == FieldFilter.MASKED) == !mapping.getConfigs().isEmpty());
    }

    /** The selected field's value in the first sampled document that has it. */
    private Object sampleValue(MaskingMapping mapping) {
        // Only a read sample is searched; a unit whose read failed holds an exception and gives
        // null.
        if (samples.get(getItem()) instanceof List<?> sample) {
            for (Object document : sample) {
                // Documents without the field, or with a null value in it, are skipped.
                DocumentNode node = MaskingLimitGuard.findDocumentValue((DocumentNode2) document, mapping).orElse(null);
                if (node != null && node.getValue() != null) {
                    return node.getValue();
                }
            }
        }
        return null;
    }

    private void updatePreview() {
        MaskingMapping selected = getSelectedMapping();
        MaskingRule rule = getChosenRule();
        // Without a selected field, a chosen rule or any type, the preview keeps what it showed;
        // with several types only the first is previewed.
        if (selected != null && rule != null && !selected.getField().getTypes().isEmpty()) {
            preview.updatePreview(new MaskingConfig(rule, selected.getField().getTypes().get(0)));
        }
    }

    /** Runs the enabled units, after the licence check, the run's confirmation and the limit notice. */
    private void runMasking() {
        // Only checked units run; none, or a failed feature check, ends the run with nothing done.
        List<MaskingUnit> enabled = units.stream().filter(MaskingUnit::isEnabled).collect(Collectors.toList());
        if (enabled.isEmpty() || !AppInfo.checkFeature(getShell(), Feature.DATA_MASKING)) {
            return;
        }
        Pair<String, Integer> confirmation = MaskingLimitGuard.buildRunConfirmation(enabled, false);
        // Button 0 is Yes; any other answer stops the run.
        if (ErrorDialogs.openMessage(getShell(), "Data Masking", confirmation.getFirst(), confirmation.getSecond(),
                new String[] {"Yes", "No"}, 0) != 0) {
            return;
        }
        // A limited licence shows the limit notice but does not stop the run.
        if (AppInfo.getLicense().isLimited()) {
            MaskingLimitGuard.showMaskingLimitDialog(getShell());
        }
        // The job is named after the first enabled unit and takes its connection ids, while all
        // enabled units are passed to the executor.
        MaskingUnit first = enabled.get(0);
        new DataMaskingExecutor(this::getShell).startMasking(new MaskingJob(first.getSourceCollection().toString(),
                first.getConnectionRoles().getSourceConnectionId(), first.getConnectionRoles().getTargetConnectionId()),
                enabled, false);
    }

    @Override
    public MappingSelection getMappingTree() {
        return this;
    }

    @Override
    public MaskingRule getChosenRule() {
        // Index 0, the "(not masked)" item, and -1 for no selection both give null.
        int index = ruleChoice.getSelectionIndex();
        return index <= 0 ? null : MaskingLimitGuard.allMaskingMethods().get(index - 1);
    }

    @Override
    public void runOnUiThread(Runnable task) {
        // syncExec blocks the calling thread until the task has run on the display's thread.
        getDisplay().syncExec(task);
    }

    /** The unit of the selected row; the first unit when none is selected. */
    @Override
    public MaskingUnit getItem() {
        // Only the first selected item counts; it is climbed to its top-level item, whose data is
        // the unit, so selecting a nested field gives that field's unit.
        for (TreeItem item : fields.getSelection()) {
            while (item.getParentItem() != null) {
                item = item.getParentItem();
            }
            return (MaskingUnit) item.getData();
        }
        return units.isEmpty() ? null : units.get(0);
    }

    /** The units selected in the overview. */
    List<MaskingUnit> getSelectedUnits() {
        // Gives the rows selected in the list, not the checked ones.
        return ((IStructuredSelection) viewer.getSelection()).toList();
    }

    @Override
    public List<Object> getSelection() {
        // Returns an empty immutable list whatever is selected.
        return List.of();
    }

    @Override
    public MaskingMapping getRootMapping() {
        MaskingUnit unit = getItem();
        // Null only when there are no units.
        return unit == null ? null : unit.getSettings().getMapping();
    }

    @Override
    public MaskingMapping getSelectedMapping() {
        List<MaskingMapping> selected = getSelectedMappings();
        return selected.isEmpty() ? null : selected.get(0);
    }

    @Override
    public List<MaskingMapping> getSelectedMappings() {
        List<MaskingMapping> selected = new ArrayList<>();
        // Unit rows are skipped, so a selection made only of unit rows gives an empty list.
        for (TreeItem item : fields.getSelection()) {
            if (item.getData() instanceof MaskingMapping mapping) {
                selected.add(mapping);
            }
        }
        return selected;
    }

    @Override
    public void select(MaskingMapping mapping) {
        // Every unit's subtree is searched, and each match found is selected.
        for (TreeItem unit : fields.getItems()) {
            TreeItem item = find(unit, mapping);
            if (item != null) {
                fields.select(item);
            }
        }
    }

    private static TreeItem find(TreeItem parent, MaskingMapping mapping) {
        for (TreeItem item : parent.getItems()) {
            // Matches by identity, depth first, returning the first match.
            TreeItem found = item.getData() == mapping ? item : find(item, mapping);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The panel for the tab, to mask collections of the connection.
     *
     * @param connectionInfo The (database, collection) pairs to mask
     */
    public static MaskingPanel create(ImageLoader image, EditorTab tab, Connection connection, List<?> connectionInfo) {
        // All the building, including reading each collection's sample, happens in the constructor
        // on the calling thread.
        return new MaskingPanel(image, connection, connectionInfo);
    }
}
