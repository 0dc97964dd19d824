package t3.eldanex.gui.query;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.sharing.model.ShareableItem;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.model.EntityType;

/**
 * A collection tab's saved query (its collection, filter, projection and sort), or a folder of
 * saved queries: an entry with no collection.
 */
public class Query extends BookmarkEntry {

    public Query(String name, Instant updated) {
        super(name, updated);
    }

    /** The saved query of that name on the collection. */
    public static Query of(String name, String database, String collection, String filter, String projection, String sort) {
        Query query = new Query(name, Instant.now());
        query.setExtra("database", database);
        query.setExtra("collection", collection);
        query.setQuery(filter, projection, sort);
        return query;
    }

    /** The entry the map of the settings file holds. */
    public static Query fromMap(Map<?, ?> map) {
        Object created = map.get(createdKey());
        Query query = new Query(Objects.toString(map.get(getEntityType().getSpecificTypeString()), ""),
                created instanceof Long ? Instant.ofEpochMilli((Long) created) : null);
        query.setName(Objects.toString(map.get(nameKey()), query.getDisplay()));
        String sharedId = (String) map.get(sharedIdKey());
        query.setSharedId(StringUtils.isNotEmpty(sharedId) ? UUID.fromString(sharedId) : null);
        String parentId = (String) map.get(parentIdKey());
        query.setParentId(StringUtils.isNotEmpty(parentId) ? UUID.fromString(parentId) : QueryStore.localRootId());
        query.setCreatedBy((String) map.get(createdByKey()));
        query.applyExtras(map);
        return query;
    }

    /** Sets the query's filter, projection and sort (JSON). */
    public void setQuery(String filter, String projection, String sort) {
        setExtra("filter", filter);
        setExtra("projection", projection);
        setExtra("sort", sort);
    }

    public String getDatabase() {
        return (String) getExtra("database");
    }

    public String getCollection() {
        return (String) getExtra("collection");
    }

    public String getFilter() {
        return (String) getExtra("filter");
    }

    public String getProjection() {
        return (String) getExtra("projection");
    }

    public String getSort() {
        return (String) getExtra("sort");
    }

    @Override
    public boolean isFolder() {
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
        return new Query(getDisplay(), Instant.now());
    }
}
