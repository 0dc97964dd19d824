/*
 * Builds and inspects the tree of a SQL-to-document migration: a root relation stage over one
 * dataset, whose children node maps field names to column expressions or to nested relation
 * stages. ofTable derives such a tree from JDBC metadata, with one nested array per foreign key
 * that points at the table. The other methods walk the finished tree in pre-order: getAllNodes
 * flattens it, and getColumnsByTable uses that list to gather every column the run must read, per
 * dataset name.
 */
package t3.utils.al;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import t3.veltavio.connection.DatabaseConnection;

/**
 * A migration plan: the tree of stages and fields that turns SQL rows into documents.
 */
public record QueryPlan(RelationNode root) {

    public RelationNode getRoot() {
        return root;
    }

    /**
     * The plan of a table's rows, each a document of its columns, with an array field for each
     * foreign key of another table that references it (named after that table, and after the key
     * when that table has several): the documents of the rows that reference the row.
     */
    public static QueryPlan ofTable(DatabaseConnection connection, String table) throws SQLException {
        MetadataProvider metadata = new MetadataProvider(connection);
        // The root dataset takes the table's own name as its plan name, the same string passed as
        // the first argument of each child JoinSpec below.
        TableDataset root = new TableDataset(table, table);
        List<Pair<String, Node2>> fields = fieldsOf(metadata, root);
        // Keyed by (referencing table, key name), so a composite foreign key collects all its
        // column pairs into one list; LinkedHashMap keeps the metadata's order for the fields.
        Map<Pair<String, String>, List<JoinCondition>> children = new LinkedHashMap<>();
        Connection jdbc = connection.getMetaData().getConnection();
        // Exported keys are other tables' foreign keys that reference this table, looked up in the
        // connection's own catalog and schema; the try closes the metadata result set.
        try (ResultSet keys = jdbc.getMetaData().getExportedKeys(jdbc.getCatalog(), jdbc.getSchema(), table)) {
            while (keys.next()) {
                // Self-references are skipped, so a table that references itself gets no nested
                // array of its own rows.
                if (!table.equals(keys.getString("FKTABLE_NAME"))) {
                    // Each metadata row is one column pair of a key, paired as (PKCOLUMN_NAME,
                    // FKCOLUMN_NAME).
                    children.computeIfAbsent(new Pair<>(keys.getString("FKTABLE_NAME"), keys.getString("FK_NAME")), key -> new ArrayList<>())
                            .add(new JoinCondition(keys.getString("PKCOLUMN_NAME"), keys.getString("FKCOLUMN_NAME")));
                }
            }
        }
        for (Map.Entry<Pair<String, String>, List<JoinCondition>> child : children.entrySet()) {
            String name = child.getKey().getKey();
            TableDataset dataset = new TableDataset(name, name);
            // The key name is appended only when one table references this one through several
            // keys: transfers with keys FK_FROM and FK_TO gives fields transfers_FK_FROM and
            // transfers_FK_TO, while a single key gives just transfers.
            String field = children.keySet().stream().filter(key -> key.getKey().equals(name)).count() > 1
                    ? name + "_" + child.getKey().getValue() : name;
            // Each nested stage joins its table by the key's conditions, with no column nodes, and
            // its documents hold only that table's own columns, one level deep.
            fields.add(new Pair<>(field, new RelationNode(new JoinSpec(table, dataset, child.getValue(), List.of()),
                    new ChildrenNode(fieldsOf(metadata, dataset)))));
        }
        // The root stage has no parent and no conditions; getProjection relies on its child being
        // a ChildrenNode.
        return new QueryPlan(new RelationNode(new JoinSpec(null, root, List.of(), List.of()), new ChildrenNode(fields)));
    }

    /** A field for each column of the dataset, named after it. */
    private static List<Pair<String, Node2>> fieldsOf(MetadataProvider metadata, Source2 dataset) throws SQLException {
        List<Pair<String, Node2>> fields = new ArrayList<>();
        for (String column : metadata.getColumnNames(dataset)) {
            fields.add(new Pair<>(column, new ExpressionNode(column, new ExpressionNode.SourceColumn(dataset.getName(), column))));
        }
        return fields;
    }

    /** The fields of the root stage's documents. */
    public ChildrenNode getProjection() {
        // The cast holds for plans built by ofTable; a root with any other child kind throws
        // ClassCastException.
        return (ChildrenNode) root.getChild();
    }

    /** The dataset the documents come from. */
    public Source2 getDisplaySource() {
        return root.getJoinSpec().getSource();
    }

    /** Every node of the plan, the root first, each before the nodes below it. */
    public List<Node2> getAllNodes() {
        List<Node2> nodes = new ArrayList<>();
        collect(root, nodes);
        return nodes;
    }

    /**
     * Pre-order: a node is added before its children are visited, a null child ends the branch
     * quietly, and parent nodes are checked before children nodes.
     */
    private static void collect(Node2 node, List<Node2> nodes) {
        if (node == null) {
            return;
        }
        nodes.add(node);
        if (node instanceof ParentNode parent) {
            collect(parent.getChild(), nodes);
        } else if (node instanceof ChildrenNode children) {
            for (Pair<String, Node2> mapping : children.getMappings()) {
                collect(mapping.getValue(), nodes);
            }
        }
    }

    /**
     * The columns the plan reads of each dataset, by the dataset's name: those its fields take and
     * those its joins compare.
     */
    public Map<String, Set<String>> getColumnsByTable() {
        // The sets are LinkedHashSets, so a column used by several fields or joins appears once,
        // in first-seen order.
        Map<String, Set<String>> columns = new LinkedHashMap<>();
        for (Node2 node : getAllNodes()) {
            if (node instanceof ExpressionNode expression) {
                add(columns, expression.getSourceColumn().getSourceName(), expression.getSourceColumn().getColumnName());
            } else if (node instanceof ParentNode parent) {
                JoinSpec stage = parent.getJoinSpec();
                // Parent columns are filed under the stage's parent name, and child columns under
                // its dataset's name.
                addJoins(columns, stage.getParentName(), stage.getSource(), stage.getConditions());
                for (ColumnNode column : stage.getColumnNodes()) {
                    addJoins(columns, column.getParentDataset(), column.getColumnSource(), column.getJoinConditions());
                }
            }
        }
        return columns;
    }

    /**
     * An empty condition list adds nothing, which keeps the root stage's null parent name out of
     * the map.
     */
    private static void addJoins(Map<String, Set<String>> columns, String parent, Source2 child, List<JoinCondition> conditions) {
        for (JoinCondition condition : conditions) {
            add(columns, parent, condition.getParentColumn());
            add(columns, child.getName(), condition.getChildColumn());
        }
    }

    private static void add(Map<String, Set<String>> columns, String dataset, String column) {
        columns.computeIfAbsent(dataset, name -> new LinkedHashSet<>()).add(column);
    }
}
