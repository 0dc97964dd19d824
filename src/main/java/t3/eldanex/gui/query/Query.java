/*
 * Represents a saved query, or a folder when no collection is set, keeping every field as an extra
 * of the bookmark entry. Values go in as JSON strings, a string connection id and a Long limit,
 * and the getters turn them back into their types. Entries read from the settings file go under
 * the local root id.
 */
package t3.eldanex.gui.query;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.sharing.model.ShareableItem;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.model.EntityType;
import t3.utils.tree.QueryNode;

/**
 * A collection tab's saved query (its connection, collection, filter, projection, sort and
 * limit), or a folder of saved queries: an entry with no collection. Its shared id is the id its
 * folder's entries have as their parent id.
 */
public class Query extends BookmarkEntry implements QueryNode {

    public Query(String name, Instant updated) {
        super(name, updated);
        // Each new object, including one built by fromMap or newInstance, gets a new shared id
        // here.
        setSharedId(EntryKind.newId());
    }

    /** The saved query of that name on the collection of the connection (its id). */
    public static Query of(String name, UUID connectionId, String database, String collection) {
        Query query = new Query(name, Instant.now());
        // The id is stored as a string and parsed back by getConnectionId.
        query.setExtra("connection", connectionId.toString());
        query.setExtra("database", database);
        query.setExtra("collection", collection);
        return query;
    }

    /** The entry the map of the settings file holds. */
    public static Query fromMap(Map<?, ?> map) {
        // The name is read under the entity type's key; a missing name becomes "". The entry's
        // other fields are then read from the same map, with the local root as the parent.
        Query query = new Query(Objects.toString(map.get(getEntityType().getSpecificTypeString()), ""), createdTime(map));
        query.readMap(map, QueryStore.localRootId());
        return query;
    }

    /** Sets the query's filter, projection and sort (JSON) and its limit (0 for none). */
    public void setQuery(String filter, String projection, String sort, int limit) {
        setExtra("filter", filter);
        setExtra("projection", projection);
        setExtra("sort", sort);
        // The limit is stored as a Long; for example, 50 is stored as 50L and read back by
        // getLimit as 50.
        setExtra("limit", (long) limit);
    }

    public UUID getConnectionId() {
        return UUID.fromString((String) getExtra("connection"));
    }

    public String getDatabase() {
        return (String) getExtra("database");
    }

    public String getCollection() {
        return (String) getExtra("collection");
    }

    @Override
    public String getQuery() {
        return (String) getExtra("filter");
    }

    public String getProjection() {
        return (String) getExtra("projection");
    }

    @Override
    public String getSort() {
        return (String) getExtra("sort");
    }

    @Override
    public int getLimit() {
        // Any value that is not a Long, including a missing one, reads as 0, meaning no limit.
        return getExtra("limit") instanceof Long limit ? limit.intValue() : 0;
    }

    @Override
    public boolean isFolder() {
        // Query.of always sets a collection, so only an entry without one is a folder.
        return getCollection() == null;
    }

    @Override
    public EntityType getEntityKind() {
        return getEntityType();
    }

    public static EntityType getEntityType() {
        return EntityType.QUERY;
    }

    @Override
    public EntryKind getEntryKind() {
        return EntryKind.QUERY;
    }

    @Override
    public ShareableItem newInstance() {
        // The new entry is built from the display name alone, with the current time and a new
        // shared id.
        return new Query(getDisplay(), Instant.now());
    }
}
