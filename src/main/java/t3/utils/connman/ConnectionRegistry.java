/*
 * Loads the saved connections from a JSON file at construction and rewrites the whole file on each
 * save, remove or put. Gson writes ConnectionInfo objects directly and skips the transient
 * password fields. The secrets instead go into separate maps keyed by id text, encrypted with
 * CryptoHelper and Base64-encoded. Access to the list is synchronized on the instance, and every
 * store fires ConnectionEvents. getInstance uses the user's file, and at() uses any other file.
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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.secure.store.CryptoException;
import app.secure.store.CryptoHelper;
import t3.utils.connman.listeners.ConnectionEvents;

/**
 * The saved connections, most recently used first, kept in "connections.json" in the ".eldanex"
 * folder of the user's home. Passwords are saved encrypted through {@link CryptoHelper}, and only
 * for connections whose password is to be kept.
 */
public class ConnectionRegistry implements ResourceStore {

    private static final String FILE_NAME = "connections.json";
    /**
     * Created lazily in the synchronized getInstance.
     */
    private static ConnectionRegistry instance;

    private final Path file;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Order is recency: index 0 is the most recently used connection.
     */
    private final List<ConnectionInfo> connections = new ArrayList<>();
    private final ConnectionEvents events = new ConnectionEvents();

    /** What is written to the file: the connections, and the encrypted secrets by connection id. */
    private static class Saved {
        List<ConnectionInfo> connections = new ArrayList<>();
        /**
         * Keyed by the connection id as text, the same key load looks up.
         */
        Map<String, String> passwords = new LinkedHashMap<>();
        Map<String, String> sshPasswords = new LinkedHashMap<>();
    }

    ConnectionRegistry(Path file) {
        this.file = file;
        // Reading happens here. Any failure is only logged, leaving the list empty or holding the
        // entries read so far.
        load();
    }

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry(Paths.get(System.getProperty("user.home"), ".eldanex", FILE_NAME));
        }
        return instance;
    }

    public synchronized ConnectionInfo get(UUID id) {
        // A linear search that gives null when no id matches.
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public ConnectionInfo findById(UUID id) {
        return get(id);
    }

    public ConnectionInfo findConnection(UUID id) {
        return get(id);
    }

    /** The saved connections, the most recently used first. */
    public synchronized List<ConnectionInfo> getAll() {
        return new ArrayList<>(connections);
    }

    /**
     * Saves a new or changed connection and moves it to the front, as the most recently used.
     */
    public synchronized void save(ConnectionInfo info) {
        // Removal uses equals, meaning same class and id, so a changed object with the same id
        // replaces the old entry at index 0.
        connections.remove(info);
        connections.add(0, info);
        store();
    }

    public synchronized void remove(UUID id) {
        // The file is rewritten only when an entry was actually removed.
        if (connections.removeIf(c -> c.getId().equals(id))) {
            store();
        }
    }

    private void load() {
        // With no file the registry starts empty; the file is first created by store.
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Saved saved = gson.fromJson(reader, Saved.class);
            // Gson returns null for an empty file.
            if (saved == null || saved.connections == null) {
                return;
            }
            // CryptoHelper is built only when the file holds at least one secret.
            CryptoHelper crypto = saved.passwords.isEmpty() && saved.sshPasswords.isEmpty() ? null : new CryptoHelper();
            for (ConnectionInfo info : saved.connections) {
                String id = info.getId().toString();
                try {
                    if (saved.passwords.containsKey(id)) {
                        // Marked to be saved, so the next store writes it again.
                        info.setPassword(decrypt(crypto, saved.passwords.get(id)), true);
                    }
                    if (saved.sshPasswords.containsKey(id)) {
                        // The other SSH fields are passed back unchanged so that only the password
                        // is set.
                        info.setSsh(info.getSshHost(), info.getSshPort(), info.getSshUser(),
                                decrypt(crypto, saved.sshPasswords.get(id)), info.getSshKeyFile());
                    }
                } catch (CryptoException | RuntimeException e) {
                    Logger.error(e, "Could not read the saved password of connection {}", id);
                }
                // Added in file order, which keeps the recency order.
                connections.add(info);
            }
        } catch (IOException | RuntimeException | CryptoException e) {
            Logger.error(e, "Could not read the saved connections from {}", file);
        }
    }

    private void store() {
        // Listeners are told before the file is written, even if writing then fails.
        events.fire();
        Saved saved = new Saved();
        saved.connections.addAll(connections);
        try {
            CryptoHelper crypto = null;
            for (ConnectionInfo info : connections) {
                // An SSH password is saved whenever a tunnel host and a password exist; it has no
                // separate save flag.
                boolean ssh = info.hasSshTunnel() && info.getSshPassword() != null;
                // Crypto is created once, at the first secret to encrypt.
                if ((info.hasStoredPassword() || ssh) && crypto == null) {
                    crypto = new CryptoHelper();
                }
                if (info.hasStoredPassword()) {
                    // Only passwords marked to be saved are written; one typed at the prompt is
                    // not.
                    saved.passwords.put(info.getId().toString(), encrypt(crypto, info.getPassword()));
                }
                if (ssh) {
                    saved.sshPasswords.put(info.getId().toString(), encrypt(crypto, info.getSshPassword()));
                }
            }
            // Creates the parent folder when it is missing.
            Files.createDirectories(file.getParent());
            // The writer truncates the file, so the whole list is rewritten each time.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                gson.toJson(saved, writer);
            }
        } catch (IOException | CryptoException e) {
            // The failure is only logged, and the in-memory list keeps the change.
            Logger.error(e, "Could not save the connections to {}", file);
        }
    }

    private static String encrypt(CryptoHelper crypto, char[] secret) {
        // Base64 lets the encrypted bytes sit in a JSON string.
        return Base64.getEncoder().encodeToString(crypto.encryptChars(secret));
    }

    private static char[] decrypt(CryptoHelper crypto, String secret) throws CryptoException {
        // The reverse of encrypt: Base64-decode first, then decrypt to text.
        return crypto.decryptToString(Base64.getDecoder().decode(secret)).toCharArray();
    }

    /** The key the explorer lists the saved connections under. */
    public static String getFolderKey() {
        return FILE_NAME;
    }

    /** The saved connections kept in the file (such as a Git folder's), apart from this user's. */
    public static ConnectionRegistry at(Path file) {
        // Each call builds a new registry that reads that file; nothing is cached.
        return new ConnectionRegistry(file);
    }

    public ConnectionEvents getConnectionEvents() {
        return events;
    }

    @Override
    public List<ConnectionInfo> getItems() {
        return getAll();
    }

    @Override
    public synchronized void put(ProxySource item) {
        // Unlike save, put keeps an existing entry in its place and adds a new one at the end.
        int at = connections.indexOf(item);
        if (at < 0) {
            // An item of another ProxySource kind fails this cast.
            connections.add((ConnectionInfo) item);
        } else {
            connections.set(at, (ConnectionInfo) item);
        }
        store();
    }
}
