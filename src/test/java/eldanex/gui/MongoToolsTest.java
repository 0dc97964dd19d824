/*
 * Runs a mongodump and mongorestore round trip between two MongoStandIn servers without real
 * MongoDB tools. Small shell scripts start stub main classes on this JVM, and their paths are
 * stored in the Preferences tool-path properties. ExportTask.toolCommand builds each command from
 * a connection's info, the test appends an archive option, and ExportTask.runTool runs it. The
 * restored collection must then match the source's documents and keep the named index.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.prefs.Preferences;

/**
 * A mongodump archive of one stand-in server restored into another, through the commands the
 * program starts the MongoDB tools with, set as the tool paths of the preferences (here the tools'
 * stand-ins).
 */
class MongoToolsTest {

    /**
     * JUnit creates this directory per test and deletes it afterwards; the scripts and the archive
     * both live in it.
     */
    @TempDir
    Path dir;

    /** A script that starts the stand-in class as the tool. */
    private Path tool(String name, String mainClass) throws Exception {
        Path script = dir.resolve(name);
        // The script execs the running JVM's java binary with the test classpath, so the stub
        // class sees the same classes as the test; "$@" forwards every argument unchanged.
        Files.writeString(script, "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '"
                + System.getProperty("java.class.path") + "' " + mainClass + " \"$@\"\n");
        // The returned boolean is ignored; the script must be executable for the process to be
        // started directly.
        script.toFile().setExecutable(true);
        return script;
    }

    private static Connection connect(MongoStandIn server) throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(server.getUri());
        Connection connection = new Connection(info);
        connection.connect();
        return connection;
    }

    @Test
    void archiveRoundTripThroughTheTools() throws Exception {
        String savedHome = System.getProperty("user.home");
        // user.home points at the temporary directory while the preferences are set, and the
        // finally block restores it even when an assertion fails.
        System.setProperty("user.home", dir.toString());
        try (MongoStandIn from = new MongoStandIn(0); MongoStandIn to = new MongoStandIn(0)) {
            Preferences.getInstance().setProperty("toolPath.mongodump", tool("mongodump", "stubs.tools.MongoDump").toString());
            Preferences.getInstance().setProperty("toolPath.mongorestore", tool("mongorestore", "stubs.tools.MongoRestore").toString());
            Connection source = connect(from);
            Connection target = connect(to);
            MongoCollection<Document> items = source.getDatabase("shop").getCollection("items");
            items.insertMany(List.of(new Document("_id", 1).append("name", "pen"), new Document("_id", 2).append("name", "ink")));
            // A named secondary index lets the round trip check index metadata as well as
            // documents.
            items.createIndex(new Document("name", 1), new IndexOptions().name("by_name"));

            Path archive = dir.resolve("shop.archive");
            // The returned list must be mutable, since the archive option is appended to it.
            List<String> dump = ExportTask.toolCommand("mongodump", source.getInfo());
            dump.add("--archive=" + archive);
            ExportTask.runTool(dump);
            List<String> restore = ExportTask.toolCommand("mongorestore", target.getInfo());
            restore.add("--archive=" + archive);
            // The restore output has to start with a count of 2, one for each document inserted
            // above.
            assertTrue(ExportTask.runTool(restore).startsWith("2 document(s) restored successfully"));

            MongoCollection<Document> restored = target.getDatabase("shop").getCollection("items");
            // Both finds return documents in their stored order, so this compares contents and
            // order together.
            assertEquals(items.find().into(new ArrayList<>()), restored.find().into(new ArrayList<>()));
            List<String> indexes = new ArrayList<>();
            restored.listIndexes().forEach(index -> indexes.add(index.getString("name")));
            // On failure the message lists the index names that were found.
            assertTrue(indexes.contains("by_name"), indexes.toString());
            source.close();
            target.close();
        } finally {
            System.setProperty("user.home", savedHome);
        }
    }
}
