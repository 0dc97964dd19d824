/*
 * Holds where one side's documents come from: a connection id, database, collection, filter query
 * and projection. The constructor looks up a display name for the connection in
 * ConnectionRegistry. toMap and fromMap turn the config into a keyed map and back, and copy is
 * built on that round trip. fromVersionedMap reads an older map layout and takes the connection id
 * as a separate argument. equals and hashCode use the same five persisted values and leave out the
 * looked-up connection name.
 */
package app.comparison;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.pmw.tinylog.Logger;

import t3.utils.collections.MapKeys;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/**
 * Describes where one side's documents come from: connection, database, collection, filter query
 * and projection.
 */
public class CollectionConfig {
    
    public static final String DEFAULT_FILTER_QUERY = "{}";

    public static final String DEFAULT_PROJECTION_FIELDS = "{}";

    /**
     * Written into every map by toMap. fromMap only requires the key to be present and ignores its
     * value, so maps from toMap can be read back.
     */
    private static final String VERSION = "6";
    
    private final UUID connectionId;

    /**
     * Display-only value taken from the registry when the object is built. It is not stored by
     * toMap and takes no part in equals or hashCode.
     */
    private final String connectionName;

    private final String databaseName;

    private final String collectionName;

    private String filterQuery;

    private String projectionFields;

    public CollectionConfig(UUID connectionId, String databaseName, String collectionName, String filterQuery, String projectionFields) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filterQuery = filterQuery;
        this.projectionFields = projectionFields;

        // The name is fixed at construction; renaming the connection in the registry later does
        // not change an existing config.
        ConnectionInfo info = ConnectionRegistry.getInstance().get(connectionId);
        if(info != null) {
            this.connectionName = info.getName();
        } else {
            // An id the registry does not know still yields a usable config; only the display name
            // shows the placeholder text.
            this.connectionName = "Connection not found";
        }
    }

    // --------------------------------------------------------------

    public CollectionConfig copy(){
        // Goes through toMap and fromMap, so the connection name is looked up again in the
        // registry rather than copied. The result is equal to this object, because equals ignores
        // connectionName.
        return CollectionConfig.fromMap(toMap());
    }

    // --------------------------------------------------------------

    /**
     * Builds CollectionConfig from a map structure
     *
     * @param map containing named field data
     * @return new CollectionConfig with provided values
     * @throws IllegalStateException if required property state is violated
     */
    public static CollectionConfig fromMap(Map map) throws IllegalStateException 
    {
        // VERSION must be present, but its value is not checked here. filterQuery and
        // projectionFields fall back to DEFAULT_FILTER_QUERY and DEFAULT_PROJECTION_FIELDS only
        // when the key is absent; a present null stays null. A value of the wrong type throws
        // ClassCastException.
        Set unmatched = MapKeys.missingKeys(Sets.newHashSet("VERSION","connectionId", "databaseName", "collectionName"), map);

        // Any missing required key stops construction before any value is read. For example, a map
        // holding only VERSION and connectionId is rejected, and the message names databaseName
        // and collectionName.
        if(!unmatched.isEmpty()){
            throw new IllegalStateException("Collection config has missing fields: "+unmatched);
        }

        UUID connectionId;
        String databaseName, collectionName, filterQuery, projectionFields;

        // A connectionId stored as a String rather than a UUID fails this cast. toMap stores the
        // UUID object itself.
        connectionId = (UUID)   map.get("connectionId");
        databaseName = (String) map.get("databaseName");
        collectionName = (String) map.get("collectionName");
        filterQuery = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : DEFAULT_FILTER_QUERY;
        projectionFields = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : DEFAULT_PROJECTION_FIELDS;
        return new CollectionConfig(connectionId, databaseName, collectionName, filterQuery, projectionFields);
    }

    /**
     * Builds collection config provided version field is compatible
     *
     * @param map with VERSION key containing the version string
     *            and key/value paris to set in new config
     * @return  new CollectionConfig based on key/values in supplied map
     * @throws IllegalStateException if required property state is violated
     */
    public static CollectionConfig fromVersionedMap(Map map, @Nullable UUID connectionId) throws IllegalStateException
    {
        // connectionId comes from the argument, not the map. Only VERSION "5.0.0" is accepted.
        // Maps from toMap carry VERSION, so this method rejects them and fromMap must read them.
        Set unmatched = MapKeys.missingKeys(Sets.newHashSet("VERSION", "databaseName", "collectionName"), map);

        if(!unmatched.isEmpty()){
            throw new IllegalStateException("Collection config has missing fields: "+unmatched);
        }

        Object version;
        String databaseName, collectionName, filterQuery, projectionFields;

        // All values are read and cast before the version is checked, so a value of the wrong type
        // throws ClassCastException even when the version would have been rejected.
        version = map.get("VERSION");
        databaseName = (String) map.get("databaseName");
        collectionName = (String) map.get("collectionName");
        filterQuery = map.containsKey("filterQuery") ? (String) map.get("filterQuery") : DEFAULT_FILTER_QUERY;
        projectionFields = map.containsKey("projectionFields") ? (String) map.get("projectionFields") : DEFAULT_PROJECTION_FIELDS;

        // Compared as an object, so only the String "5.0.0" passes; any other type or text ends in
        // IllegalStateException.
        if(version.equals("5.0.0")){
            return new CollectionConfig(connectionId, databaseName, collectionName, filterQuery, projectionFields);
        } else {
            throw new IllegalStateException("Unsupported configuration format: "+version);
        }
    }

    public Map toMap() {
        // LinkedHashMap keeps the keys in insertion order, so VERSION comes first when the map is
        // iterated or written out.
        Map map = new LinkedHashMap();
        map.put("VERSION",   VERSION);
        // The UUID object is stored as is, which is the type fromMap casts it back to.
        map.put("connectionId",  connectionId);
        map.put("databaseName",  databaseName);
        map.put("collectionName",collectionName);
        map.put("filterQuery",   filterQuery);
        map.put("projectionFields", projectionFields);
        return map;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName(){
        return collectionName;
    }

    public String getFilterQuery(){
        return filterQuery;
    }

    /**
     * Unlike setProjectionFields, a null filter query is stored as null; fetchDocument later
     * parses whatever is stored here.
     */
    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    public String getProjectionFields() {
        return projectionFields;
    }

    public void setProjectionFields(String projectionFields) {
        // Accept null, use default
        if (projectionFields == null) {
            // A null projection becomes "{}", so getProjectionFields returns non-null after this
            // setter.
            projectionFields = DEFAULT_PROJECTION_FIELDS;
        }
        this.projectionFields = projectionFields;
    }

    // --------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionConfig that = (CollectionConfig) o;
        // connectionName is left out of the comparison, so two configs for the same connection id
        // compare equal even if one was built when the registry did not know the id.
        if (!Objects.equals(connectionId, that.connectionId)) return false;
        if (!Objects.equals(collectionName, that.collectionName)) return false;
        if (!Objects.equals(databaseName, that.databaseName)) return false;
        if (!Objects.equals(filterQuery, that.filterQuery)) return false;
        if (!Objects.equals(projectionFields, that.projectionFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, which keeps equal objects in the same
        // hash bucket.
        return Objects.hash(connectionId, databaseName, collectionName, filterQuery, projectionFields);
    }

    @Override
    public String toString() {
        return "CollectionConfigData{" +
                ", connectionName='" + connectionName + '\'' +
                ", databaseName='" + databaseName + '\'' +
                ", collectionName='" + collectionName + '\'' +
                ", filterQuery='" + filterQuery + '\'' +
                '}';
    }

    // --------------------------------------------------------------

    public static void registerConverters(XStream xstream){
        // Each alias gives a field a short element name for XStream. The field name is looked up
        // by reflection. If one lookup fails, the remaining aliases in the block are skipped and
        // the error is only logged.
        try {
            xstream.aliasField("dF", CollectionConfig.class, CollectionConfig.class.getDeclaredField("DEFAULT_FILTER_QUERY").getName());
            xstream.aliasField("dG", CollectionConfig.class, CollectionConfig.class.getDeclaredField("DEFAULT_PROJECTION_FIELDS").getName());

            xstream.aliasField("dH", CollectionConfig.class, CollectionConfig.class.getDeclaredField("VERSION").getName());

            xstream.aliasField("dI", CollectionConfig.class, CollectionConfig.class.getDeclaredField("databaseName").getName());
            xstream.aliasField("dJ", CollectionConfig.class, CollectionConfig.class.getDeclaredField("collectionName").getName());
            xstream.aliasField("dK", CollectionConfig.class, CollectionConfig.class.getDeclaredField("filterQuery").getName());
            xstream.aliasField("dL", CollectionConfig.class, CollectionConfig.class.getDeclaredField("projectionFields").getName());

        }catch(NoSuchFieldException e){
            Logger.error(e, "Field not found");
        }
    }
}
