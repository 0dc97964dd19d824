/*
 * Keeps the saved SQL connections in memory as a lazily built singleton, loaded once from a JSON
 * file in the user's home and rewritten in full after every change. put and remove are
 * synchronized and end in store. store fires the change events first and then writes the list, so
 * listeners run on the caller's thread while the registry's lock is held. getItems hands out a
 * copy, so callers can iterate it while the store changes.
 */
package t3.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import t3.utils.connman.listeners.ConnectionEvents;
import t3.veltavio.b.SqlConnectionInfo;

/**
 * The saved SQL connections, kept without passwords in "sql-connections.json" in the ".eldanex"
 * folder of the user's home.
 */
public class SqlConnectionRegistry implements ResourceStore {

    private static final String FILE_NAME = "sql-connections.json";
    private static SqlConnectionRegistry instance;

    /**
     * Resolved from the user.home property once, when the single instance is built.
     */
    private final Path file = Paths.get(System.getProperty("user.home"), ".eldanex", FILE_NAME);
    private final List<SqlConnectionInfo> connections = new ArrayList<>();
    private final ConnectionEvents events = new ConnectionEvents();

    private SqlConnectionRegistry() {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                List<SqlConnectionInfo> saved = new Gson().fromJson(reader, new TypeToken<List<SqlConnectionInfo>>() { }.getType());
                // Gson gives null for an empty file, which would otherwise fail addAll.
                if (saved != null) {
                    connections.addAll(saved);
                }
            } catch (IOException | RuntimeException e) {
                Logger.error(e, "Could not read the saved SQL connections from {}", file);
            }
        }
    }

    /**
     * Synchronized so that two threads asking at once share one instance.
     */
    public static synchronized SqlConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new SqlConnectionRegistry();
        }
        return instance;
    }

    /** The key the explorer lists the saved SQL connections under. */
    public static String getFolderKey() {
        return FILE_NAME;
    }

    public ConnectionEvents getConnectionEvents() {
        return events;
    }

    @Override
    public synchronized List<SqlConnectionInfo> getItems() {
        return new ArrayList<>(connections);
    }

    @Override
    public synchronized void put(ProxySource item) {
        // The match is found by equals. A match is replaced in place and keeps its position;
        // otherwise the item is appended. An item that is not a SqlConnectionInfo fails the cast
        // with ClassCastException.
        int at = connections.indexOf(item);
        if (at < 0) {
            connections.add((SqlConnectionInfo) item);
        } else {
            connections.set(at, (SqlConnectionInfo) item);
        }
        store();
    }

    @Override
    public synchronized void remove(UUID id) {
        // Events and a write happen only when something was actually removed.
        if (connections.removeIf(c -> c.getId().equals(id))) {
            store();
        }
    }

    private void store() {
        events.fire();
        try {
            // Creates the .eldanex folder on the first save.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new Gson().toJson(connections, writer);
            }
        } catch (IOException e) {
            Logger.error(e, "Could not save the SQL connections to {}", file);
        }
    }
}
