/*
 * Shows the results of one map-reduce run in a new closable tab of the editor's results folder.
 * The constructor builds the whole tab: a filter field, then a results tree view filled with one
 * row per result document, then it selects the tab. The results list and the server's answer are
 * kept for the tab's life. The filter's handler feeds every result to the view again, and the
 * details button shows the answer as indented JSON.
 */
package t3.eldanex.gui.mapreduce;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.Feature;
import t3.utils.ResultRow;
import t3.utils.docsview.MenuOptions;
import t3.utils.prefs.Preferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * The results of one run of a map-reduce job, in a tab of the editor's results: the result
 * documents in a tree, a field filter, and a button for the details of the run (where the
 * results went, the counts and the time the server gives).
 */
class MainWindow {

    /**
     * Relaxed output with indentation gives readable JSON in the details box, rather than a single
     * line in extended-JSON form.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    /**
     * The editor that owns the results folder; the tree view, the details button and getShell
     * reach the editor through this field.
     */
    final MapReduceEditor screen;
    final DetailsButtonAdder detailsAdder = new DetailsButtonAdder(this);
    final ResultsTreeView view;
    /**
     * Kept only so that showDetails can print it later.
     */
    private final Document answer;
    private final Text filter;

    /**
     * @param answer  The server's answer to the mapReduce command, less its inline results
     * @param results The result documents
     */
    MainWindow(MapReduceEditor screen, String title, Document answer, List<Document> results) {
        this.screen = screen;
        this.answer = answer;
        // The tab carries this window as its data, so code that holds the tab can get back to the
        // window.
        CTabItem item = new CTabItem(screen.resultsFolder, SWT.CLOSE);
        item.setText(title);
        item.setData(this);
        Composite panel = new Composite(screen.resultsFolder, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().columns(2).margins(3, 3).build());
        new Label(panel, SWT.NONE).setText("Filter fields:");
        filter = new Text(panel, SWT.BORDER | SWT.SEARCH);
        filter.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        view = new ResultsTreeView(this, panel, new MenuOptions(true), null, screen.getConnection(),
                Preferences.getInstance(), Feature.MAP_REDUCE);
        view.setLayoutData(GridDataBuilder.create().fill(true, true).span(2, 1).build());
        view.addFocusListener(new ResultsFocusListener(screen));
        // The first call passes null with the flag false; then each document is passed with false,
        // then again with true on every filter edit.
        view.setItem(null, false);
        results.forEach(document -> view.setItem(new ResultRow(document), false));
        // The lambda keeps the results list, so each filter edit feeds every document to the view
        // again, this time with the flag true.
        filter.addModifyListener(e -> results.forEach(document -> view.setItem(new ResultRow(document), true)));
        item.setControl(panel);
        // A new run's tab is brought to the front as soon as it is built.
        screen.resultsFolder.setSelection(item);
    }

    /** The text the fields shown must contain. */
    String getItemFilter() {
        // The raw text, neither trimmed nor changed in case.
        return filter.getText();
    }

    /** Tells where the results went, the counts and the time of the run. */
    void showDetails(Shell shell) {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText("Map-Reduce details");
        // The whole answer is shown as it came, without the inline results, which the caller has
        // already removed.
        box.setMessage(answer.toJson(JSON));
        box.open();
    }

    Shell getShell() {
        return screen.getShell();
    }
}
