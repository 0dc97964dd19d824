/*
 * Stores what an IntelliShell script unit runs on as a type, a connection id and optional database
 * and collection names. It round-trips through a map: toMap writes "type", "connectionId",
 * "database" and "collection", and fromMap reads those keys back. Validity and the root name are
 * looked up in ConnectionRegistry on every call, so they follow later changes to the saved
 * connections.
 */
package t3.utils.export.items;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.preference.JFacePreferences;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/**
 * What a unit of an IntelliShell script job runs on: a saved connection, one of its databases or
 * a collection of that, named as connection &gt; database &gt; collection.
 */
public class ScriptSource implements ExportSource {

    /**
     * The type decides which of the names must be set for the source to be valid.
     */
    private final ScriptSourceType type;
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    /**
     * Instances are only made by fromMap.
     */
    private ScriptSource(ScriptSourceType type, UUID connectionId, String databaseName, String collectionName) {
        this.type = type;
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /** Reads a source written by {@link #toMap()}. */
    static ScriptSource fromMap(ScriptSourceType type, Map map) {
        // A missing or malformed "connectionId" makes UUID.fromString throw. The database and
        // collection may be absent and stay null.
        return new ScriptSource(type, UUID.fromString((String) map.get("connectionId")),
                (String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public UUID getId() {
        return connectionId;
    }

    /** The connection is still saved, and the database and collection its type needs are named. */
    @Override
    public boolean isValid() {
        // A deleted connection makes every kind of source invalid.
        if (ConnectionRegistry.getInstance().findConnection(connectionId) == null) {
            return false;
        }
        // A CONNECTION source needs no names; the default branch covers it.
        switch (type) {
            case DATABASE:
                return StringUtils.isNotEmpty(databaseName);
            case COLLECTION:
                return StringUtils.isNotEmpty(databaseName) && StringUtils.isNotEmpty(collectionName);
            default:
                return true;
        }
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // The enum name is stored so the reader can pick the right type. The keys must match those
        // read in fromMap.
        map.put("type", type.name());
        map.put("connectionId", connectionId.toString());
        map.put("database", databaseName);
        map.put("collection", collectionName);
        return map;
    }

    /** The connection's name; its id when it is no longer saved. */
    @Override
    public String getRootName() {
        ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(connectionId);
        // When the connection is no longer saved, its id is shown in place of its name.
        return info != null ? info.getDisplayName() : connectionId.toString();
    }

    @Override
    public String getParentName() {
        // Null for a CONNECTION source.
        return databaseName;
    }

    @Override
    public String getChildName() {
        return collectionName;
    }

    @Override
    public String getParentStyle() {
        // The database part is drawn in the qualifier color and the collection part in the
        // decorations color.
        return JFacePreferences.QUALIFIER_COLOR;
    }

    @Override
    public String getChildStyle() {
        return JFacePreferences.DECORATIONS_COLOR;
    }
}
