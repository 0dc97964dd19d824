/*
 * Exports one order document to an Oracle SQL script rather than a database. It checks the
 * script's statements up to the first insert block word for word, and then counts the inserts.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.sqlexport.mongomappings.DropMode;
import t3.veltavio.SqlFormat;
import t3.veltavio.connector.SqlConnector;

/**
 * With no database URL, the export writes the SQL script of a dialect that cannot run here
 * (Oracle): drops, the parent and child tables, the foreign key, and an insert block per row.
 */
class SqlCollectionExportTest {

    @Test
    void oracleScriptHoldsTheWholeExport(@TempDir Path folder) throws Exception {
        Path script = folder.resolve("export.sql");
        // The one-element items array becomes a child table orders_items, whose rows point back
        // through _parent and keep their position in _index.
        List<Document> orders = List.of(new Document("_id", 1).append("items", List.of(new Document("qty", 2))));

        long count = SqlCollectionExport.export(orders, "orders", new SqlConnector(SqlFormat.ORACLE, null, "", ""),
                DropMode.DROP, script, () -> { });

        // The returned count is 1 for the one order document, not one per table row.
        assertEquals(1, count);
        String sql = Files.readString(script);
        // The child table is dropped before its parent, which its foreign key references. Each
        // drop sits in a PL/SQL block whose WHEN OTHERS THEN NULL ignores the error when the table
        // does not exist yet.
        String expected = "BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE \"orders_items\"';\nEXCEPTION\n\tWHEN OTHERS THEN NULL;\nEND;;\n"
                + "BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE \"orders\"';\nEXCEPTION\n\tWHEN OTHERS THEN NULL;\nEND;;\n"
                + "CREATE TABLE \"orders\" (\n    \"_id\" VARCHAR2(255) NOT NULL,\n    PRIMARY KEY (\"_id\")\n);\n\n"
                + "CREATE TABLE \"orders_items\" (\n    \"_rowid\" VARCHAR2(255) NOT NULL,\n"
                + "    \"_parent\" VARCHAR2(255) NOT NULL,\n    \"_index\" NUMBER(10) NOT NULL,\n    \"qty\" NUMBER(10),\n"
                + "    PRIMARY KEY (\"_rowid\")\n);\n\n"
                + "ALTER TABLE \"orders_items\"\nADD(\n\tCONSTRAINT \"fk_orders_items__parent\" FOREIGN KEY (\"_parent\") "
                + "REFERENCES \"orders\"(\"_id\")\n);\n\n";
        // Everything before the first DECLARE is compared exactly; the insert blocks start there.
        assertEquals(expected, sql.substring(0, sql.indexOf("DECLARE")));
        // Splitting on INSERT INTO yields one more piece than there are inserts. 3 pieces means 2
        // inserts: one orders row and one orders_items row.
        assertEquals(2, sql.split("INSERT INTO").length - 1);
    }
}
