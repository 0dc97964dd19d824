package t3.eldanex.gui.aggregation.editor;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.panels.ViewListener;
import t3.utils.connman.Connection;
import t3.utils.query.command.AggregateQuery;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * The aggregation editor of a collection: its title and its pipeline, one stage a line in relaxed
 * extended JSON. It follows the connection tree: it closes when its connection is disconnected and
 * shows the collection's alias when that changes.
 */
public class AggregationEditor extends Composite implements ViewListener {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private final Label title;
    private final Text pipeline;

    public AggregationEditor(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        setLayout(GridLayoutBuilder.create().build());
        title = new Label(this, SWT.NONE);
        title.setText(databaseName + "." + collectionName);
        title.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        pipeline = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        pipeline.setText("[\n]");
        pipeline.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    }

    public Control getControl() {
        return this;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Shows the query's pipeline in the editor.
     *
     * @param name the title to show instead of the collection's namespace, or null to keep it
     */
    public void loadQuery(String name, AggregateQuery query) {
        List<?> stages = query.getPipeline();
        pipeline.setText(stages.stream().map(stage -> "  " + ((Document) stage).toJson(JSON))
                .collect(Collectors.joining(",\n", "[\n", "\n]")));
        if (name != null) {
            title.setText(name);
        }
    }

    /** Closes the editor once its connection is no longer open. */
    @Override
    public void onConnectionsChanged(List<Connection> connections) {
        if (!connections.contains(connection)) {
            dispose();
        }
    }

    /** @return 0 when the editor works on the connection and database, else -1. */
    @Override
    public int matchConnection(Connection connection, String name) {
        return this.connection.equals(connection) && databaseName.equals(name) ? 0 : -1;
    }

    /** Shows the collection's alias (or its name once the alias is cleared) in the title. */
    @Override
    public void onItemChanged(Connection connection, ConnectionNode database, NamespaceItem child, String name) {
        if (child != null && this.connection.equals(connection) && databaseName.equals(child.getDatabaseName())
                && collectionName.equals(name)) {
            title.setText(databaseName + "." + child.getDocument());
        }
    }

    /** The editor keeps its collection: a selection in the tree does not retarget it. */
    @Override
    public void onItemSelected(Connection connection, String database, String child) {
    }
}
