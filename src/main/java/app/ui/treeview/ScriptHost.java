/*
 * Splits the view of a schema analysis node across two toolkits: an SWT panel of detail rows and a
 * separate JavaFX window of path buttons. A TreeModel, with this panel as its listener, holds the
 * path and the selection; show feeds it stats. Each selection change or rebuild runs showSelected,
 * which redraws the rows and, while the window is open, the buttons. A button hands its node to
 * model.setSelected. JavaFX must be started through startToolkit before any Stage is made, and
 * openWindow does this first.
 */
package app.ui.treeview;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import t3.app.stats.BaseStats;

/**
 * The path view of a schema analysis result: the path from the root to the field or type shown, as
 * a row of arrow buttons in a JavaFX window of its own (no JavaFX-in-SWT bridge is served), and the
 * shown node's details as rows of labels in this SWT panel. A button shows its node's details.
 */
public class ScriptHost extends Composite implements ModelListener {
    /** The fonts of the detail rows, made once by {@link RowBuilder} from the first label's font. */
    static Font boldFont;
    static Font plainFont;
    /**
     * Shared by all instances so that Platform.startup, which refuses a second call, runs once per
     * process.
     */
    private static boolean toolkitStarted;

    /** The detail rows' panel, inside a ScrolledComposite. */
    final Composite container;
    /**
     * Created before the constructor body runs, but it notifies this panel only after the
     * addListener call at the end.
     */
    final TreeModel model = new TreeModel(this);
    /** The path window while it is open. */
    Stage window;
    private HBox path;

    public ScriptHost(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        Label open = new Label(this, SWT.NONE);
        open.setText("Open the field path window");
        open.setForeground(getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
        open.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        open.addMouseListener(new MouseDownHandler(this, this::openWindow));
        ScrolledComposite scroll = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        container = new Composite(scroll, SWT.NONE);
        // Two columns: a row's left text and its right text.
        container.setLayout(new GridLayout(2, false));
        container.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        scroll.setContent(container);
        model.addListener(this);
        // Closes the JavaFX window along with the panel, because the toolkit keeps running without
        // windows.
        addDisposeListener(e -> {
            if (window != null) {
                window.close();
            }
        });
    }

    /** Doubles the ampersands of a text for a label, which would take them for mnemonics. */
    static String escape(String text) {
        // For example, "A&B" becomes "A&&B".
        return text.replace("&", "&&");
    }

    /** Shows a node of a result: its path (kept when it is on the path shown) and its details. */
    public void show(BaseStats stats) {
        model.update(stats);
    }

    @Override
    public void onSelectionChanged() {
        showSelected();
    }

    @Override
    public void onUpdated() {
        showSelected();
    }

    /** Fills the detail rows from the selected node's description, a row a line, and the window. */
    private void showSelected() {
        RowSink rows = new RowBuilder(this);
        TreeDataSource source = model;
        source.getSelected().ifPresent(node -> {
            // An empty description still splits into one line, so a selected node always gets at
            // least one row.
            String description = node.getDescription().orElse("").toString();
            for (String line : description.split("\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    // A line with no colon gets the node's name as its left text.
                    rows.addRow(node.getName().orElse("").toString(), line, description);
                } else {
                    // The colon stays on the left: "Count: 12" becomes "Count:" and "12".
                    rows.addRow(line.substring(0, colon + 1), line.substring(colon + 1).trim(), description);
                }
            }
        });
        // Lays the rows out again; with no selection, nothing has been added.
        container.layout(true);
        if (window != null) {
            fillPath();
        }
    }

    /** Opens the path window, or brings it to the front. */
    void openWindow() {
        startToolkit();
        if (window == null) {
            path = new HBox();
            window = new Stage();
            window.setTitle("Field Path");
            window.setScene(new Scene(new ScrollPane(path), 640, 90));
            // Clearing window on hide makes the next openWindow build a new stage and path box.
            window.setOnHidden(e -> window = null);
            fillPath();
        }
        window.show();
        window.toFront();
    }

    /** One button for each of the last nodes of the path, the selected one in bold. */
    private void fillPath() {
        path.getChildren().clear();
        TreeDataSource source = model;
        List<TreeNode> items = source.getItems();
        // Shows only the last getLimit() nodes: with 7 items and a limit of 5, indexes 2 to 6;
        // with 3 items, all of them.
        for (TreeNode node : items.subList(Math.max(0, items.size() - model.getLimit()), items.size())) {
            // a type's node has no name: its button shows the type's name, beside its icon where there is art
            ShapedButton button = new ShapedButton(node.getName().orElse(((BaseStats) node.getData()).getName()).toString());
            node.getIcon().ifPresent(icon -> button.setGraphic(new ImageView((Image) icon)));
            node.getDescription().ifPresent(text -> button.setTooltip(new Tooltip(text.toString())));
            if (path.getChildren().isEmpty()) {
                // Marks the leftmost shown button for its own styling.
                button.getStyleClass().add("first");
            }
            // Matched by identity, not by equals.
            if (source.getSelected().orElse(null) == node) {
                button.setStyle("-fx-font-weight: bold");
            }
            // Nothing is redrawn here; the bold button moves when the model reports the selection
            // back through onSelectionChanged.
            button.setOnAction(e -> model.setSelected(node));
            // Negative spacing of one arrow width makes neighbouring buttons overlap by that much.
            path.setSpacing(-button.getArrowWidth());
            path.getChildren().add(button);
        }
    }

    /**
     * Starts JavaFX once, on this SWT thread and its event loop, as JavaFX's own SWT embedding
     * does: two event loops on one GTK would block each other. Closing its last window does not
     * end it.
     */
    public static void startToolkit() {
        if (!toolkitStarted) {
            // Set before Platform.startup so the toolkit starts with it.
            System.setProperty("javafx.embed.isEventThread", "true");
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            toolkitStarted = true;
        }
    }
}
