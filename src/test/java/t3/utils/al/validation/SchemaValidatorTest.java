/*
 * Runs the schema validator against real database tables. Each test creates a table over a live
 * connection and builds a one-relation query plan whose output fields point at source columns of
 * an aliased dataset. It then validates the plan through metadata read from that same connection
 * and compares the error list as a string. Each connection is detached in a finally block, so a
 * failed assertion still releases it.
 */
package t3.utils.al.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.utils.al.ChildrenNode;
import t3.utils.al.ExpressionNode;
import t3.utils.al.ExpressionNode.SourceColumn;
import t3.utils.al.JoinSpec;
import t3.utils.al.MetadataProvider;
import t3.utils.al.Node2;
import t3.utils.al.QueryPlan;
import t3.utils.al.RelationNode;
import t3.utils.al.TableDataset;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;

/**
 * A migration plan that takes a column its MariaDB table (started by .ci/sql-hosts; the URL is
 * {@code -Dtest.mariadb.url}) does not have is refused with the unresolved column's error; a
 * PostgreSQL table ({@code -Dtest.postgres.url}) of another schema is read in that schema.
 */
class SchemaValidatorTest {

    /**
     * Falls back to a local server when the system property is unset; the user and password are
     * passed separately to the connector.
     */
    private static final String URL = System.getProperty("test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/eldanex");

    @Test
    void planWithUnresolvedColumnIsRefused() throws Exception {
        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        DatabaseConnection connection = mariadb.attach();
        try {
            // IF NOT EXISTS lets the test rerun against a database that still has the table; the
            // table has a name column but no email column.
            SqlStatement create = () -> "CREATE TABLE IF NOT EXISTS plan_customers (id INT PRIMARY KEY, name VARCHAR(40))";
            connection.executeBatch(List.of(create));
            // The plan's output fields in order: 'name' resolves against the table and 'email'
            // does not, so exactly one error is expected.
            List<Pair<String, Node2>> fields = List.of(
                    new Pair<>("name", new ExpressionNode("name", new SourceColumn("c", "name"))),
                    new Pair<>("email", new ExpressionNode("email", new SourceColumn("c", "email"))));
            // The join spec gets a null first argument and two empty lists, so the relation reads
            // only the dataset aliased 'c', which the source columns above refer to.
            QueryPlan plan = new QueryPlan(new RelationNode(
                    new JoinSpec(null, new TableDataset("c", "plan_customers"), List.of(), List.of()),
                    new ChildrenNode(fields)));

            ValidationReport report = new SchemaValidator(new MetadataProvider(connection)).validate(plan);

            // Comparing the list's toString checks both the message text and that no other error
            // was reported.
            assertEquals("[Unable to resolve source column 'email' in dataset 'c']", report.getErrors().toString());
        } finally {
            mariadb.detach();
        }
    }

    @Test
    void tableOfAnotherSchemaIsReadThere() throws Exception {
        SqlConnector postgres = new SqlConnector(SqlFormat.POSTGRE,
                System.getProperty("test.postgres.url", "jdbc:postgresql://127.0.0.1:5432/eldanex"), "eldanex", "eldanex");
        DatabaseConnection connection = postgres.attach();
        try {
            SqlStatement schema = () -> "CREATE SCHEMA IF NOT EXISTS plan_other";
            SqlStatement create = () -> "CREATE TABLE IF NOT EXISTS plan_other.plan_notes (id INT PRIMARY KEY, note VARCHAR(40))";
            // The schema comes first in the batch because the table is created inside it.
            connection.executeBatch(List.of(schema, create));
            // The four-argument dataset names schema plan_other as well as the table, and the
            // column 'note' exists only in that table.
            QueryPlan plan = new QueryPlan(new RelationNode(
                    new JoinSpec(null, new TableDataset("n", "plan_other", "eldanex", "plan_notes"), List.of(), List.of()),
                    new ChildrenNode(List.of(new Pair<>("note", new ExpressionNode("note", new SourceColumn("n", "note")))))));

            ValidationReport report = new SchemaValidator(new MetadataProvider(connection)).validate(plan);

            // An empty list means the column was found in the named schema.
            assertEquals("[]", report.getErrors().toString());
        } finally {
            postgres.detach();
        }
    }
}
