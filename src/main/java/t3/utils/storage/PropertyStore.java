/*
 * Keeps one settings file in memory as Properties: open loads it once, getProperty and setProperty
 * touch only the copy in memory, and save writes the whole set back. Every access locks the store,
 * so threads that share it see one state. Read and write failures are logged and never thrown.
 */
package t3.utils.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * A named properties file in the ".eldanex" folder of the user's home ("name.properties"), read
 * when opened and written by {@link #save()}.
 */
public final class PropertyStore {

    private final Path file;
    private final Properties properties = new Properties();

    private PropertyStore(Path file) {
        this.file = file;
    }

    /** Opens the store of that name, reading what is saved in it (nothing when the file is absent). */
    public static PropertyStore open(String name) {
        // The path is fixed under the user's home, e.g. name "recent" gives
        // .eldanex/recent.properties there.
        PropertyStore store = new PropertyStore(Paths.get(System.getProperty("user.home"), ".eldanex", name + ".properties"));
        if (Files.isRegularFile(store.file)) {
            try (InputStream in = Files.newInputStream(store.file)) {
                store.properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                Logger.error(e, "Could not read {}", store.file);
            }
        }
        return store;
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /** Sets the value; null removes the key. */
    public synchronized void setProperty(String key, String value) {
        if (value == null) {
            // Properties cannot hold null values, so null turns into removal.
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /** Writes the store, creating its folder if needed. */
    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // Rewrites the whole file; after a failure the values in memory remain for a later
                // save.
                properties.store(out, null);
            }
        } catch (IOException e) {
            Logger.error(e, "Could not save {}", file);
        }
    }
}
