/*
 * Inserts two people documents that disagree on fields and types, opens a MaskingPanel on them and
 * flattens the panel's field tree into "path Type" rows. The expected rows show the union of
 * fields from both documents, a field seen with two types reported as Mixed, and nested fields
 * prefixed with their parent's path.
 */
package t3.eldanex.gui.datamasking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPanel;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The Data Masking tab (below the licence gate of its menu item) shows the fields of the
 * collection to mask, with the types inferred from its documents, nested fields under their parent.
 */
class MaskingPanelTest {

    @Test
    void tabShowsTheSampledFieldsWithTheirTypes() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = new Connection(info);
            connection.connect();
            var people = connection.getDatabase("crm").getCollection("people");
            // name is a String here and an Int32 in the next document, so it shows as Mixed; email
            // and tags appear only here, and city only in the next document.
            people.insertOne(new Document("_id", 1).append("name", "Ann").append("email", "ann@example.com")
                    .append("address", new Document("zip", 1234)).append("tags", List.of("a", "b")));
            people.insertOne(new Document("_id", 2).append("name", 7)
                    .append("address", new Document("zip", 5678).append("city", "Oslo")));
            Shell shell = new Shell(display);
            try {
                MaskingPanel panel = MaskingPanel.create(new ImageLoader(shell, SWT.NONE), null, connection,
                        List.of(Pair.create("crm", "people")));
                // Child 1 of the panel is the field tree; its first item is the unit row, with the
                // collection in column 0 and the read count in column 1.
                TreeItem unit = ((Tree) panel.getChildren()[1]).getItem(0);
                assertEquals("crm.people 2 documents read", unit.getText(0) + " " + unit.getText(1));
                assertEquals(List.of("_id Int32", "name Mixed", "email String", "address Object",
                        "address.zip Int32", "address.city String", "tags Array"), rows(unit, ""));
            } finally {
                shell.dispose();
                // The connection is closed before try-with-resources closes the MongoStandIn.
                connection.close();
            }
        }
    }

    /**
     * Walks depth first, so each parent row comes before its children, as in the expected list.
     */
    private static List<String> rows(TreeItem parent, String prefix) {
        List<String> rows = new ArrayList<>();
        for (TreeItem item : parent.getItems()) {
            rows.add(prefix + item.getText(0) + " " + item.getText(1));
            rows.addAll(rows(item, prefix + item.getText(0) + "."));
        }
        return rows;
    }
}
