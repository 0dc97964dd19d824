/*
 * Holds the user's preferences in one Properties object behind a lazily created singleton. Every
 * getter locks the instance, reads one key and parses it, falling back to a default when the value
 * is unset or malformed. Every setter goes through set, which skips unchanged values, stores the
 * change and saves the whole file under the lock, then notifies the listeners outside the lock,
 * one key at a time.
 */
package t3.utils.prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.LicenseFeature;
import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.preferences.PreferenceListener;

/**
 * The user's preferences, kept in a properties file in the ".eldanex" folder of the user's home.
 * The file is loaded on first use, and every change is saved at once.
 */
public final class Preferences {

    /**
     * The file sits in a dot-folder under user.home; the path is resolved when the instance is
     * first created.
     */
    private static final String FOLDER_NAME = ".eldanex";
    private static final String FILE_NAME = "preferences.properties";

    /**
     * Property keys; renaming one orphans any values already saved under the old name.
     */
    private static final String RETAIN_TABS = "retainTabs";
    private static final String SHELL_PATH = "shellPath";
    private static final String TOOL_PATH_PREFIX = "toolPath.";
    private static final String SHARABLE_BY_DEFAULT = "sharableByDefault";
    private static final String NEW_TAB_ALWAYS = "newTabAlways";
    private static final String PAGE_SIZE = "pageSize";
    private static final String AUTO_PAGING = "autoPaging";
    private static final String EXPORT_URI_OPTIONS = "exportUriOptions";
    private static final String DEFAULT_OPEN_ACTION = "defaultOpenAction";
    /**
     * Prefixes; the full key appends the question key or the tool name, as in
     * "toolPath.mongodump".
     */
    private static final String DONT_ASK_AGAIN_PREFIX = "dontAskAgain.";
    private static final String UUID_TYPE = "uuidType";

    private static final String JDBC_DRIVERS = "jdbcDrivers";
    private static final String DISABLED_SHORTCUTS = "disabledShortcuts";
    private static final String TABLE_TYPE = "tableViewColours";
    private static final String TREE_TYPE = "treeViewColours";
    private static final String JSON_TYPE = "jsonViewColours";

    /**
     * The page size used when the setting is unset or not a number.
     */
    private static final int DEFAULT_PAGE_SIZE = 50;

    /**
     * Created only once, guarded by the class lock in getInstance.
     */
    private static Preferences instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop that is running.
     */
    private final List<PreferenceListener> listeners = new CopyOnWriteArrayList<>();

    private final Path file;
    /**
     * Guarded by this instance's lock; every access in this class holds it.
     */
    private final Properties properties = new Properties();

    private Preferences(Path file) {
        this.file = file;
    }

    /** The preferences, loaded from the user's file on first use. */
    public static synchronized Preferences getInstance() {
        // Created and loaded inside the class lock, so concurrent first calls all get one instance
        // that is read only once. A missing file leaves it empty, with every getter on its
        // default.
        if (instance == null) {
            instance = new Preferences(Paths.get(System.getProperty("user.home"), FOLDER_NAME, FILE_NAME));
            instance.load();
        }
        return instance;
    }

    /**
     * instance, current, getCurrent and get are other names for getInstance and return the same
     * object.
     */
    public static Preferences instance() {
        return getInstance();
    }

    public static Preferences current() {
        return getInstance();
    }

    public static Preferences getCurrent() {
        return getInstance();
    }

    public static Preferences get() {
        return getInstance();
    }

    /** The value stored under the key constant's name, or "" when none is. */
    public synchronized String get(Enum<?> key) {
        // Keyed by the constant's bare name, not its enum class, so constants of different enums
        // with the same name share one value.
        return properties.getProperty(key.name(), "");
    }

    public void setRetainTabs(boolean retainTabs) {
        set(RETAIN_TABS, Boolean.toString(retainTabs));
    }

    /** The MongoDB shell's path, or "" when none is set. */
    public synchronized String getShellPath() {
        return properties.getProperty(SHELL_PATH, "");
    }

    public void setShellPath(String path) {
        set(SHELL_PATH, path);
    }

    /** The path of the named MongoDB tool (for example "mongodump"), or "" when none is set. */
    public synchronized String getToolPath(String tool) {
        return properties.getProperty(TOOL_PATH_PREFIX + tool, "");
    }

    public synchronized boolean isSharableByDefault() {
        // An unset value gives false, since parseBoolean of null is false.
        return Boolean.parseBoolean(properties.getProperty(SHARABLE_BY_DEFAULT));
    }

    /** Whether a collection always opens in a new tab instead of focusing an open one. */
    public synchronized boolean isNewTabAlways() {
        return Boolean.parseBoolean(properties.getProperty(NEW_TAB_ALWAYS));
    }

    /** The global page size of result views; a malformed value counts as unset. */
    public synchronized int getPageSize() {
        String value = properties.getProperty(PAGE_SIZE);
        if (value != null) {
            try {
                // The value is trimmed first: " 100 " gives 100, while "abc" is logged and gives
                // 50.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Logger.warn("Ignoring malformed page size preference: {}", value);
            }
        }
        return DEFAULT_PAGE_SIZE;
    }

    /** How connection URIs are exported; options are kept unless the preference says no. */
    public synchronized ExportSettings getExportSettings() {
        // Only the exact text "false" turns options off; an unset value, "FALSE" or any other text
        // keeps them.
        return new ExportSettings(!"false".equals(properties.getProperty(EXPORT_URI_OPTIONS)));
    }

    public synchronized boolean isAutoPaging() {
        return Boolean.parseBoolean(properties.getProperty(AUTO_PAGING));
    }

    /**
     * Where a collection opens by default; unset or malformed, the collection view.
     */
    public synchronized OpenAction getDefaultOpenAction() {
        String value = properties.getProperty(DEFAULT_OPEN_ACTION);
        if (value != null) {
            try {
                // The case must match after trimming: "SQL" gives SQL, but "sql" is logged and the
                // collection view is used.
                return OpenAction.valueOf(value.trim());
            } catch (IllegalArgumentException e) {
                Logger.warn("Ignoring malformed default open action preference: {}", value);
            }
        }
        return OpenAction.COLLECTION_VIEW;
    }

    /** The same preference as {@link #getDefaultOpenAction()}. */
    public ViewMode getViewMode() {
        // Maps by constant name, so ViewMode needs a constant named after each OpenAction, or
        // valueOf throws IllegalArgumentException.
        return ViewMode.valueOf(getDefaultOpenAction().name());
    }

    /** The same preference as {@link #getDefaultOpenAction()}: the tab a collection opens in. */
    public OpenAction getDefaultTab() {
        return getDefaultOpenAction();
    }

    /** Sets where a collection opens by default. */
    public void setDefaultOpenAction(OpenAction action) {
        set(DEFAULT_OPEN_ACTION, action.name());
    }

    /** How legacy UUIDs are encoded; unset or malformed, unspecified (LUUID). */
    public synchronized UuidType getUuidType() {
        // Parsed like the default open action: trimmed, then matched against the exact constant
        // name; anything else is logged and gives LUUID.
        String value = properties.getProperty(UUID_TYPE);
        if (value != null) {
            try {
                return UuidType.valueOf(value.trim());
            } catch (IllegalArgumentException e) {
                Logger.warn("Ignoring malformed UUID type preference: {}", value);
            }
        }
        return UuidType.LUUID;
    }

    /** Whether the user chose not to be asked again the question kept under this key. */
    public synchronized boolean isDontAskAgain(String key) {
        // The question key gets the "dontAskAgain." prefix. setDontAskAgain stores true, and an
        // unset key means the question is still asked.
        return Boolean.parseBoolean(properties.getProperty(DONT_ASK_AGAIN_PREFIX + key));
    }

    public void setDontAskAgain(String key) {
        set(DONT_ASK_AGAIN_PREFIX + key, Boolean.TRUE.toString());
    }

    /** Writes the preferences to the user's file, creating its folder if needed. */
    public synchronized void save() {
        try {
            // The folder is created first, so saving also works when it does not exist yet; an
            // existing folder is left as it is.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // Properties.store writes the comment, a timestamp line and then every key. An
                // IOException is only logged, so callers cannot tell that a save failed.
                properties.store(out, "Eldanex preferences");
            }
        } catch (IOException e) {
            Logger.error(e, "Could not save the preferences to {}", file);
        }
    }

    private synchronized void load() {
        // A missing file is not an error; the preferences simply stay empty.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(e, "Could not load the preferences from {}", file);
        }
    }

    public void addListener(PreferenceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PreferenceListener listener) {
        listeners.remove(listener);
    }

    private void set(String key, String value) {
        synchronized (this) {
            // Comparing first keeps an unchanged value from rewriting the file or waking the
            // listeners, and Objects.equals also handles a key that is not yet set. The value must
            // not be null, because Properties rejects null values.
            if (Objects.equals(properties.getProperty(key), value)) {
                return;
            }
            properties.setProperty(key, value);
            // Saving inside the lock writes the file exactly as this change left it; save takes
            // the same lock again, which Java allows.
            save();
        }
        // Listeners run after the lock is released, so a listener may read or set preferences
        // itself. Each listener hears a set that holds only this key.
        listeners.forEach(listener -> listener.preferencesChanged(Set.of(key)));
    }

    /** Whether the result tabs of editor screens are kept when new results come (false unless set). */
    public synchronized boolean isRetainTabs() {
        return Boolean.parseBoolean(properties.getProperty(RETAIN_TABS, "false"));
    }

    /** The name of the edition the user runs, for the usage log. */
    public String getEdition() {
        return LicenseFeature.getEditionName();
    }

    /** Stores a tool's path, given as the tool's name and path; a tool not enabled has none. */
    public void setOption(Pair<String, String> toolPath, boolean enabled) {
        set(TOOL_PATH_PREFIX + toolPath.getKey(), enabled ? toolPath.getValue() : "");
    }

    /** The data types the table view colours; unset, the default ones. */
    public synchronized ViewDataType getTableType() {
        // The stored text, or null when unset, goes to ViewDataType.parse, with the default types
        // as the fallback.
        return ViewDataType.parse(properties.getProperty(TABLE_TYPE), ViewDataType.defaultTypes());
    }

    public void setTableType(ViewDataType type) {
        set(TABLE_TYPE, type.toString());
    }

    /** The data types the tree view colours; unset, the default ones. */
    public synchronized ViewDataType getTreeType() {
        return ViewDataType.parse(properties.getProperty(TREE_TYPE), ViewDataType.defaultTypes());
    }

    public void setTreeType(ViewDataType type) {
        set(TREE_TYPE, type.toString());
    }

    /** The syntax keys the JSON view and editors colour; unset, all of them. */
    public synchronized ViewDataType getJsonType() {
        // Falls back to jsonTypes, not defaultTypes.
        return ViewDataType.parse(properties.getProperty(JSON_TYPE), ViewDataType.jsonTypes());
    }

    public void setJsonType(ViewDataType type) {
        set(JSON_TYPE, type.toString());
    }

    public void setUuidType(UuidType type) {
        set(UUID_TYPE, type.name());
    }

    public void setNewTabAlways(boolean newTabAlways) {
        set(NEW_TAB_ALWAYS, Boolean.toString(newTabAlways));
    }

    public void setPageSize(int pageSize) {
        set(PAGE_SIZE, Integer.toString(pageSize));
    }

    /** The names of the commands whose shortcut the keymap turned off. */
    public synchronized Set<String> getDisabledShortcuts() {
        String value = properties.getProperty(DISABLED_SHORTCUTS, "");
        // Blank text gives an empty set. Names are split on commas without trimming, and Set.of
        // rejects duplicate names; setDisabledShortcuts always writes distinct ones.
        return value.isBlank() ? Set.of() : Set.of(value.split(","));
    }

    /**
     * A TreeSet sorts the names and removes duplicates, so one set always gives one text: {b, a}
     * is written as "a,b", and saving the same set again is skipped as unchanged.
     */
    public void setDisabledShortcuts(Set<String> names) {
        set(DISABLED_SHORTCUTS, String.join(",", new TreeSet<>(names)));
    }

    /** The JDBC driver files the SQL connections load. */
    public synchronized List<String> getJdbcDrivers() {
        String value = properties.getProperty(JDBC_DRIVERS, "");
        // Split on File.pathSeparator, a semicolon on Windows and a colon elsewhere, matching what
        // setJdbcDrivers joins with. An empty string gives an empty list.
        return value.isEmpty() ? List.of() : List.of(value.split(File.pathSeparator));
    }

    public void setJdbcDrivers(List<String> paths) {
        set(JDBC_DRIVERS, String.join(File.pathSeparator, paths));
    }

    /** The value kept under the key, or the default when there is none. */
    public synchronized String getProperty(String key, String defaultValue) {
        // Raw access by full key; AiSettings and PreferenceStore build their prefixed keys on top
        // of it.
        return properties.getProperty(key, defaultValue);
    }

    /** Keeps the value under the key, and saves it. */
    public void setProperty(String key, String value) {
        set(key, value);
    }
}
