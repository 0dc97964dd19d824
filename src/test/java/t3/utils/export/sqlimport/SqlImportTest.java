package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.FieldType;
import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.ui.ParamMap;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connector.SqlConnector;

/**
 * The SQL import tab: a MariaDB table (started by .ci/sql-hosts; the URL is
 * {@code -Dtest.mariadb.url}) imported into a stand-in collection with a column renamed, one left
 * out and two retyped (the INT key as a string, a string of digits as a number).
 */
class SqlImportTest {

    private static final String URL = System.getProperty("test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/eldanex");

    @TempDir
    Path home;

    @Test
    void tableImportsAsMappedDocuments() throws Exception {
        String savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        SqlConnector mariadb = new SqlConnector(SqlFormat.MYSQL, URL, "eldanex", "eldanex");
        DatabaseConnection sql = mariadb.attach();
        List<SqlStatement> setup = new ArrayList<>();
        for (String statement : List.of("DROP TABLE IF EXISTS imp_people",
                "CREATE TABLE imp_people (id INT PRIMARY KEY, name VARCHAR(40), note VARCHAR(40), age VARCHAR(3))",
                "INSERT INTO imp_people VALUES (1, 'Ann', 'x', '34'), (2, 'Bob', 'y', '7')")) {
            setup.add(() -> statement);
        }
        sql.executeBatch(setup);
        mariadb.detach();

        Shell shell = new Shell(Display.getDefault());
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection mongo = new Connection(info);
            mongo.connect();
            try {
                ScriptHost host = (ScriptHost) new SqlImportTab().createHandler(new ParamMap("parent", shell,
                        "connection", mongo, "database", "shop", "collection", "people"));
                host.sourceConnection = mariadb;
                host.setSourceTable(null, null, "imp_people");
                for (Object row : host.fieldsViewer.getCheckedElements()) {
                    ItemType item = (ItemType) row;
                    if (item.getLabel().equals("id")) {
                        item.setName("_id");
                        item.setType(FieldType.STRING);
                    } else if (item.getLabel().equals("name")) {
                        item.setName("fullName");
                    } else if (item.getLabel().equals("age")) {
                        item.setType(FieldType.NUMBER_INT);
                    } else {
                        item.setChecked(false);
                    }
                }
                host.runImport();
                List<String> documents = new ArrayList<>();
                mongo.getDatabase("shop").getCollection("people").find().sort(new Document("_id", 1))
                        .forEach(document -> documents.add(document.toJson()));
                assertEquals(List.of("{\"_id\": \"1\", \"fullName\": \"Ann\", \"age\": 34}",
                        "{\"_id\": \"2\", \"fullName\": \"Bob\", \"age\": 7}"), documents);
            } finally {
                mongo.close();
                shell.dispose();
                System.setProperty("user.home", savedHome);
            }
        }
    }
}
