/*
 * Builds the map-reduce editor's reduce() and output tab and turns it into the command's "reduce"
 * and "out" fields. The list's selection is kept in selected, and refreshSelection mirrors it back
 * into the list and the collection fields. Every edit updates the tooltip summary and marks the
 * editor dirty. collectParameters checks the function and the collection and fills the command
 * map, returning one message for each problem. The output kind is saved apart from the bound texts
 * and is restored only when it is a known kind.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.ByteFormatter;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.ui.StateMap;

/**
 * The tab of the {@link MapReduceEditor} with the reduce(key, values) function and the output
 * options: the results inline, or into a collection (replacing it, merged into it, or reduced with
 * its documents), optionally in another database. Its state is saved with the editor's.
 */
public final class OutputTab extends ParametersTab implements SummaryTab, InputOutputPreviewable {

    /** The output kinds, index-aligned with the list; the last three are also the command's keys. */
    final List<String> items = List.of("inline", "replace", "merge", "reduce");
    /**
     * Always one of items; refreshSelection finds its list row with indexOf, so any other value
     * would select no row.
     */
    String selected = "inline";
    org.eclipse.swt.widgets.List list;
    ViewerSettings reduceEditor;
    Text collectionText;
    Text databaseText;

    public OutputTab(MapReduceEditor screen) {
        super(screen);
        tabItem.setToolTipText("Set the reduce(key, values) function and the output");
        // The tab is itself the composite the widgets go into.
        buildUi(this);
    }

    @Override
    public String getTabName() {
        return "reduce() / output";
    }

    private void buildUi(Composite mainPanel) {
        Composite header = new Composite(mainPanel, SWT.NONE);
        header.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        header.setLayout(GridLayoutBuilder.create().columns(2).margins(5, 5).build());
        new Label(header, SWT.NONE).setText("reduce(key, values) function:");
        DisplayUtils.addInfoIcon(header, ByteFormatter.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/reduce_function_info.txt"));
        reduceEditor = createEditor(mainPanel);
        reduceEditor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        // The template is set before the document listener is added, so loading it does not count
        // as a change of the script.
        reduceEditor.setText(ByteFormatter.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/reduce_function_template.txt"));
        reduceEditor.getDocument().addDocumentListener(new ScriptChangeListener(this));
        reduceEditor.addFocusListener(new OutputFocusListener(this));
        // The reduce text is saved and restored under the key "reduceFunction".
        bindParameter(reduceEditor, "reduceFunction");

        Composite output = new Composite(mainPanel, SWT.NONE);
        output.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        output.setLayout(GridLayoutBuilder.create().columns(3).margins(5, 5).build());
        new Label(output, SWT.NONE).setText("Output:");
        list = new org.eclipse.swt.widgets.List(output, SWT.BORDER | SWT.SINGLE);
        // The rows must stay in the same order as items, because a row's index maps to a kind
        // there and back.
        list.setItems("Inline (show the results only)", "Replace the collection", "Merge into the collection",
                "Reduce into the collection");
        list.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        // Three listeners run on each selection; what the selection changes is up to them.
        list.addSelectionListener(new InputSelectionListener(this));
        list.addSelectionListener(new ApplyTabListener(this));
        list.addSelectionListener(new ShowStagesListener(this));
        new Label(output, SWT.NONE).setText("Collection:");
        collectionText = new Text(output, SWT.BORDER);
        collectionText.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        DisplayUtils.addInfoIcon(output, "The collection that receives the results.");
        new Label(output, SWT.NONE).setText("Database:");
        databaseText = new Text(output, SWT.BORDER);
        databaseText.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        DisplayUtils.addInfoIcon(output, "Optional. The database of that collection; blank for the input's.");
        // Both collection fields mark the editor dirty, refresh the summary and report focus in
        // the same way.
        for (Text text : new Text[] {collectionText, databaseText}) {
            text.addModifyListener(e -> screen.setDirty(true));
            text.addModifyListener(e -> updateSummary());
            text.addFocusListener(new OutputFocusListener(this));
        }
        bindParameter(collectionText, "outCollection");
        bindParameter(databaseText, "outDatabase");
        // This comes last because it enables or disables collectionText and databaseText, which
        // must exist by then.
        refreshSelection();
    }

    /** Shows the selected output kind; the collection fields apply only to a collection output. */
    void refreshSelection() {
        list.setSelection(items.indexOf(selected));
        // For inline output the server writes no collection, so these fields are greyed out but
        // keep their text.
        collectionText.setEnabled(!selected.equals("inline"));
        databaseText.setEnabled(!selected.equals("inline"));
    }

    /** Brings the summary and the editor's state up to date. */
    void refreshView() {
        updateSummary();
        notifyChanged();
    }

    @Override
    public void updateSummary() {
        // For example, "merge" with database "stats " and collection " out" gives "Output: merge
        // stats.out", followed by a blank line and the trimmed reduce text; a blank database
        // leaves out the "db." part.
        StringBuilder summary = new StringBuilder("Output: ").append(selected);
        if (!selected.equals("inline")) {
            summary.append(" ").append(databaseText.getText().isBlank() ? "" : databaseText.getText().trim() + ".")
                    .append(collectionText.getText().trim());
        }
        // This replaces the fixed tooltip set in the constructor.
        tabItem.setToolTipText(summary.append("\n\n").append(reduceEditor.getText().trim()).toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List collectParameters(Map target) {
        // There can be at most two messages: one for the function and one for a missing
        // collection.
        List errors = new ArrayList(2);
        String errorMsg = screen.validator.validateFunction(reduceEditor.getText());
        if (errorMsg == null) {
            // The function goes into the command only when it passes the syntax check; otherwise
            // only the message is returned.
            target.put("reduce", reduceEditor.getText());
        } else {
            errors.add("[" + getTabName() + "] " + errorMsg);
        }
        if (selected.equals("inline")) {
            // Inline output ignores anything typed in the collection fields.
            target.put("out", new Document("inline", 1));
        } else if (collectionText.getText().isBlank()) {
            errors.add("[" + getTabName() + "] Collection: the output collection is needed");
        } else {
            // For example, "reduce" into "totals" in database "archive" gives {reduce: "totals",
            // db: "archive"}; the kind's name is the document's key.
            Document out = new Document(selected, collectionText.getText().trim());
            if (!databaseText.getText().isBlank()) {
                out.append("db", databaseText.getText().trim());
            }
            target.put("out", out);
        }
        return errors;
    }

    @Override
    public void showInput() {
        // The reduce() input is the map() output, so the editor's output view is opened with the
        // flag true.
        screen.openOutput("reduce() sample input", true);
    }

    @Override
    public void showOutput() {
        screen.runSample("reduce() sample output", false);
    }

    @Override
    public String getInputLabel() {
        // The input label uses getLimit, while the output label uses getSampleLimit.
        return "Sample input to the reduce() function (the map() output).\n\nA custom map-reduce job will be "
                + "submitted to the server with a limit of " + screen.getLimit();
    }

    @Override
    public String getOutputLabel() {
        return "Sample output of the reduce() function.\n\nA custom map-reduce job will be submitted to the "
                + "server with a limit of " + screen.getSampleLimit();
    }

    /** The output kind goes with the bound texts. */
    @Override
    protected void saveState(StateMap map) {
        super.saveState(map);
        // This "out" key in the state map holds the kind's name, not the command's out document.
        map.put("out", selected);
    }

    @Override
    protected void restoreState(StateMap map) {
        super.restoreState(map);
        // A missing, non-string or unknown value leaves the current selection as it is.
        if (map.get("out") instanceof String out && items.contains(out)) {
            selected = out;
            refreshSelection();
        }
    }

    /** The tab's values are part of the editor's state. */
    @Override
    public StateMap createState() {
        // The tab has no state of its own; it returns the editor's, which saveState writes into.
        return screen.getState();
    }

    @Override
    public void notifyChanged() {
        screen.notifyChanged();
    }

    @Override
    public void refreshDisplay() {
        refreshSelection();
        updateSummary();
    }
}
