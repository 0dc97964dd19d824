package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import t3.utils.SchemaAnalyzer;
import t3.utils.connman.Connection;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.sqlexport.schema.CompositeType;
import t3.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;
import t3.utils.transfer.DocumentConverter;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The content of the Data Masking tab: for each collection to mask, the tree of its fields with
 * their types, inferred from a sample of its documents.
 */
public class MaskingPanel extends Composite {

    /** How many documents of a collection are read to infer its fields. */
    static final int SAMPLE_SIZE = 50;

    final Label message;
    final Tree fields;

    private MaskingPanel(Composite parent, Connection connection, List<?> connectionInfo) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        message = new Label(this, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        fields = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
        fields.setHeaderVisible(true);
        fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String title : new String[] {"Field", "Type"}) {
            TreeColumn column = new TreeColumn(fields, SWT.LEFT);
            column.setText(title);
            column.setWidth(250);
        }
        if (connection == null || connectionInfo.isEmpty()) {
            message.setText("Select the collections to mask in the tree, then open Data Masking.");
            return;
        }
        message.setText("Fields of the collections to mask, from up to " + SAMPLE_SIZE
                + " documents of each (" + connection + ")");
        for (Object info : connectionInfo) {
            Pair<?, ?> names = (Pair<?, ?>) info;
            addUnit(connection, (String) names.getFirst(), (String) names.getSecond());
        }
    }

    /** Adds the collection with the fields of its sampled documents. */
    private void addUnit(Connection connection, String database, String collection) {
        TreeItem unit = new TreeItem(fields, SWT.NONE);
        unit.setText(0, database + "." + collection);
        try {
            List<DocumentNode2> sample = new ArrayList<>();
            for (Document document : connection.getDatabase(database).getCollection(collection).find()
                    .limit(SAMPLE_SIZE)) {
                sample.add(DocumentConverter.convert(document));
            }
            unit.setText(1, sample.size() + " documents read");
            addFields(unit, SchemaAnalyzer.analyze(collection, sample, false, false, false));
            unit.setExpanded(true);
        } catch (RuntimeException e) {
            Logger.error(e, "Could not read {}.{}", database, collection);
            unit.setText(1, "Could not be read: " + e.getMessage());
        }
    }

    /** Adds the fields of the field's object or array type under the item, each with its types. */
    private static void addFields(TreeItem parent, SchemaField field) {
        if (!(field.getType() instanceof CompositeType)) {
            return;
        }
        for (SchemaField child : ((CompositeType) field.getType()).getFields()) {
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setText(0, child.getName());
            item.setText(1, child.getTypes().stream().map(SchemaType::toString).collect(Collectors.joining(", ")));
            addFields(item, child);
        }
    }

    /**
     * The panel for the tab, to mask collections of the connection.
     *
     * @param connectionInfo The (database, collection) pairs to mask
     */
    public static MaskingPanel create(ImageLoader image, EditorTab tab, Connection connection, List<?> connectionInfo) {
        return new MaskingPanel(image, connection, connectionInfo);
    }
}
