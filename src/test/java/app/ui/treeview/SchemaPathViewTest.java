/*
 * Checks two things: the tree-view model that holds the path from a collection down to a chosen
 * field or type, and the ScriptHost panel that shows a node's details as label rows. stats()
 * builds statistics over three documents so that every path has known probabilities. The first
 * test feeds nodes to TreeModel.update and counts the listener's selection and update events. The
 * second shows a type in the panel, opens its path window and fires one of the window's buttons.
 */
package app.ui.treeview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import t3.app.stats.CollectionStats;
import t3.app.stats.FieldStats;

/**
 * The schema path view: its model's path and selection rules, and the path window's buttons
 * showing their node's details.
 */
class SchemaPathViewTest {

    /** items: {a: {b: 1}}, {a: {b: "x"}}, {c: 1}. */
    private static CollectionStats stats() {
        CollectionStats stats = new CollectionStats("items", new Document(), true);
        stats.addDocument(new Document("a", new Document("b", 1)));
        stats.addDocument(new Document("a", new Document("b", "x")));
        stats.addDocument(new Document("c", 1));
        return stats;
    }

    @Test
    void aShorterPathOnTheShownOneKeepsItAndAnotherReplacesIt() {
        CollectionStats stats = stats();
        // a is the field 'a' and b its sub-field 'b'; b has been seen once as an int and once as a
        // string, and index 1 of its types is String, as the path window's last button shows.
        FieldStats a = stats.getFields().get(0);
        FieldStats b = a.getFields().get(0);
        TreeModel model = new TreeModel(null);
        int[] events = new int[2];
        model.addListener(new ModelListener() {
            @Override
            public void onSelectionChanged() {
                events[0]++;
            }

            @Override
            public void onUpdated() {
                events[1]++;
            }
        });
        // Showing b's String type builds the path items, a, b, String: four nodes, with the last
        // one selected.
        model.update(b.getTypes().get(1));
        List<TreeNode> items = model.getItems();
        assertEquals(4, items.size());
        assertEquals(items.get(3), model.getSelected().get());
        // a already lies on the shown path, so the item list keeps its four nodes and only the
        // selection moves to a.
        model.update(a);
        assertEquals(items.size(), model.getItems().size());
        assertEquals(a, ((TreeNode) model.getSelected().get()).getData());
        // Across the two update calls and these two identical setSelected calls, the listener sees
        // one selection event and two updates.
        model.setSelected((TreeNode) model.getItems().get(0));
        model.setSelected((TreeNode) model.getItems().get(0));
        assertEquals(List.of(1, 2), List.of(events[0], events[1]));
        // Field c is not on the shown path, so the whole path is replaced by items and c.
        model.update(stats.getFields().get(1));
        assertEquals(List.of("items", "c"), model.getItems().stream()
                .map(node -> ((TreeNode) node).getName().get()).collect(Collectors.toList()));
    }

    @Test
    void pathWindowButtonsShowTheirNodesDetailsAndCloseWithThePanel() {
        Locale locale = Locale.getDefault();
        // The expected percentages use a decimal point, so the default locale is fixed to US for
        // this test and restored in finally.
        Locale.setDefault(Locale.US);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            FieldStats b = stats().getFields().get(0).getFields().get(0);
            ScriptHost host = new ScriptHost(shell);
            host.show(b.getTypes().get(1));
            // 50.00% because 'b' is a string in one of its two documents; the global 33.33% is
            // that one document out of the collection's three.
            assertTrue(rows(host).contains("Probability for 'b' being of type 'String':|50.00%"), rows(host));
            assertTrue(rows(host).contains("Global Probability:|33.33%"), rows(host));
            host.openWindow();
            Stage window = host.window;
            assertTrue(window.isShowing());
            HBox path = (HBox) ((ScrollPane) window.getScene().getRoot()).getContent();
            assertEquals(List.of("items", "a", "b", "String"), path.getChildren().stream()
                    .map(button -> ((Button) button).getText()).collect(Collectors.toList()));
            ((Button) path.getChildren().get(1)).fire();
            // After the 'a' button the panel shows a's details: a appears in two of the three
            // documents, which is 66.67%.
            assertEquals("Path:|'a'|Global Probability:|66.67%", rows(host));
            // Disposing the SWT shell also hides the JavaFX path window; the dispose in finally
            // covers the case where an assertion fails before this line.
            shell.dispose();
            assertFalse(window.isShowing());
        } finally {
            shell.dispose();
            Locale.setDefault(locale);
        }
    }

    private static String rows(ScriptHost host) {
        // Joins the panel's label texts with '|', so each label and its value read as
        // "label|value".
        return Arrays.stream(host.container.getChildren()).map(label -> ((Label) label).getText())
                .collect(Collectors.joining("|"));
    }
}
