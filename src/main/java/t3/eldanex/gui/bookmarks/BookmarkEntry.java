/*
 * A bookmark entry that round-trips through a map. readMap and createdTime take the standard keys
 * from a loaded map, and applyExtras keeps every other key. toMap writes the extras back first,
 * then the type key with the entry's text, then the standard values. Subclasses supply the entity
 * and entry kind, and the kind's type string is both a map key and getType.
 */
package t3.eldanex.gui.bookmarks;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.sharing.model.ConnectionType;
import t3.eldanex.gui.f.ItemCopy;
import t3.eldanex.gui.query.ItemType;
import t3.eldanex.gui.query.QueryDefinition;
import t3.model.EntityType;
import t3.model.remote.LockService;
import t3.utils.QueryTarget;

/**
 * A saved query: its text, name and time, its place among the folders, and the other values its
 * kind keeps (extras). It is stored as a map of those values in its store's settings file.
 */
public abstract class BookmarkEntry extends ItemCopy implements ItemType {

    /**
     * The keys readMap or toMap handle themselves. applyExtras skips them, and the type key, so
     * extras never duplicate them.
     */
    private static final List<String> STANDARD_KEYS = List.of("created", "name", "sharedId", "createdBy", "parentId");

    /**
     * Fixed at construction. toMap writes it under the kind's type key.
     */
    private final String display;
    private String name;
    private Instant updated;
    private String createdBy;
    /**
     * Keeps file order, and toMap starts from it. Any extra sharing a standard key name is
     * overwritten there.
     */
    private final Map<String, Object> extras = new LinkedHashMap<>();
    private List<?> children;

    /**
     * @param display the text of the entry (a folder's name for a folder)
     * @param updated when it was last saved, or null when unknown
     */
    protected BookmarkEntry(String display, Instant updated) {
        this.display = display;
        this.updated = updated;
    }

    public static String createdKey() {
        return "created";
    }

    public static String nameKey() {
        return "name";
    }

    public static String sharedIdKey() {
        return "sharedId";
    }

    public static String createdByKey() {
        return "createdBy";
    }

    public static String parentIdKey() {
        return "parentId";
    }

    /** The values of a new entry: saved now, with no name yet. */
    public static Map<String, Object> defaultMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Stored as epoch milliseconds in a Long, the type createdTime expects.
        map.put(createdKey(), Instant.now().toEpochMilli());
        // An empty name is not null, so getName returns the empty name rather than the text.
        map.put(nameKey(), "");
        return map;
    }

    /** The saved time the map of a settings file holds, or null. */
    protected static Instant createdTime(Map<?, ?> map) {
        // Any value that is not a Long, including a missing key, gives null.
        return map.get(createdKey()) instanceof Long created ? Instant.ofEpochMilli(created) : null;
    }

    /**
     * Takes the name, ids, creator and extras the map of a settings file holds; a missing parent id
     * gives the default.
     */
    protected void readMap(Map<?, ?> map, UUID defaultParent) {
        // A missing name gives null, so getName falls back to the text; a non-string value fails
        // the cast.
        setName((String) map.get(nameKey()));
        String sharedId = (String) map.get(sharedIdKey());
        // A missing or empty shared id gives null, which loadEach later replaces. Text that is not
        // a UUID makes fromString throw.
        setSharedId(StringUtils.isNotEmpty(sharedId) ? UUID.fromString(sharedId) : null);
        String parentId = (String) map.get(parentIdKey());
        setParentId(StringUtils.isNotEmpty(parentId) ? UUID.fromString(parentId) : defaultParent);
        setCreatedBy((String) map.get(createdByKey()));
        applyExtras(map);
    }

    /** What the entries are called in the save and lock messages. */
    public static QueryTarget getSharingContext() {
        return QueryTarget.QUERY;
    }

    public abstract EntityType getEntityKind();

    public abstract EntryKind getEntryKind();

    /** Keeps the map's values that are not among the standard ones, to be written back. */
    public void applyExtras(Map<?, ?> map) {
        map.forEach((key, value) -> {
            // Checked per key, so a map holding only standard keys adds no extras. Null values are
            // kept.
            if (!STANDARD_KEYS.contains(key) && !getEntityKind().getSpecificTypeString().equals(key)) {
                // Keys are turned into strings so toMap can hold them.
                extras.put(String.valueOf(key), value);
            }
        });
    }

    /** An extra value, or null. */
    protected Object getExtra(String key) {
        return extras.get(key);
    }

    protected void setExtra(String key, Object value) {
        extras.put(key, value);
    }

    /** The read-only lock of the entry in a shared folder, or null. */
    public LockService.Lock getLock() {
        // A lockOwner extra that is missing or not a string means no lock.
        return getExtra("lockOwner") instanceof String owner ? new LockService.Lock(owner) : null;
    }

    public void setLock(LockService.Lock lock) {
        // Clearing stores null under lockOwner rather than removing the key.
        setExtra("lockOwner", lock == null ? null : lock.getOwnerId());
    }

    /** The entry as its store writes it. */
    public Map<String, Object> toMap() {
        // Starts from the extras so unknown values written by other code survive a save.
        Map<String, Object> map = new LinkedHashMap<>(extras);
        map.put(getEntityKind().getSpecificTypeString(), display);
        map.put(nameKey(), name);
        // An unknown time is written as null.
        map.put(createdKey(), updated == null ? null : updated.toEpochMilli());
        map.put(sharedIdKey(), getSharedIdText());
        map.put(createdByKey(), createdBy);
        map.put(parentIdKey(), getParentIdText());
        return map;
    }

    /** The text of the entry. */
    public String getDisplay() {
        return display;
    }

    /** The name, or the text while there is none. */
    @Override
    public String getName() {
        // Falls back to the text only while name is null.
        return name != null ? name : display;
    }

    public String getDisplayName() {
        return getName();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Instant getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(Instant updated) {
        this.updated = updated;
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(String user) {
        this.createdBy = user;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BOOKMARK;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public String getType() {
        // The same string toMap uses as the key for the text.
        return getEntityKind().getSpecificTypeString();
    }

    @Override
    public QueryDefinition getItem() {
        // Returns a new QueryDefinition on every call.
        return new QueryDefinition(this);
    }

    @Override
    public List<?> getChildrenList() {
        // Stays null until setChildren is called.
        return children;
    }

    @Override
    public void setChildren(List<?> children) {
        this.children = children;
    }
}
