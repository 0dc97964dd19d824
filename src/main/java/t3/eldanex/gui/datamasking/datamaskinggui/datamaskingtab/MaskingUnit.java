/*
 * Ties a source collection, a target collection and masking settings into one unit of work, with
 * an enabled flag and a log of messages that the commands append to. A target can be set directly,
 * or from a TargetDefinition resolved against the connections ConnectionManager currently lists.
 * isTargetValid and getConnectionRoles both cope with a target that has no connection. isInPlace
 * tells whether source and target are the same collection on the same connection object.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * A collection to mask: its source, its target, its masking settings and the log of the changes
 * made to them.
 */
public class MaskingUnit {

    private CollectionMask sourceCollection;
    private CollectionMask targetCollection;
    private MaskingSettings settings;
    /**
     * Units start enabled.
     */
    private boolean enabled = true;
    /**
     * getActionLog returns this list itself, so callers append to it directly.
     */
    private final List<String> actionLog = new ArrayList<>();

    public MaskingUnit(CollectionMask sourceCollection, CollectionMask targetCollection, MaskingSettings settings) {
        this.sourceCollection = sourceCollection;
        this.targetCollection = targetCollection;
        this.settings = settings;
    }

    public CollectionMask getSourceCollection() {
        return sourceCollection;
    }

    public void setSourceCollection(CollectionMask sourceCollection) {
        this.sourceCollection = sourceCollection;
    }

    public CollectionMask getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(CollectionMask targetCollection) {
        this.targetCollection = targetCollection;
    }

    /** Sets the target to the collection of the definition, on the open connection of its id. */
    public void setTarget(TargetDefinition target) {
        // When no listed connection has the id, connection is null and the target is still
        // created. isTargetValid then reports it invalid through its null config.
        Connection connection = ConnectionManager.getInstance().getConnections().stream()
                .filter(c -> c.getId().equals(target.connectionId())).findFirst().orElse(null);
        targetCollection = CollectionMask.create(connection, target.library(), target.tableName());
    }

    /** Whether the target names a collection of an open connection. */
    public boolean isTargetValid() {
        // Needs a connection plus a non-empty database name and a non-empty collection name.
        return targetCollection != null && targetCollection.getConfig() != null
                && targetCollection.getDatabaseName() != null && !targetCollection.getDatabaseName().isEmpty()
                && targetCollection.getCollectionName() != null && !targetCollection.getCollectionName().isEmpty();
    }

    /** Whether the unit writes over its source collection. */
    public boolean isInPlace() {
        // The connection must be the same object (==) and the two collections' string forms must
        // match; a null target is never in place.
        return targetCollection != null && targetCollection.getConfig() == sourceCollection.getConfig()
                && sourceCollection.toString().equals(targetCollection.toString());
    }

    public ConnectionRoles getConnectionRoles() {
        // The target id is null when there is no target or its connection was not found.
        return new ConnectionRoles(sourceCollection.getConfig().getId(),
                targetCollection == null || targetCollection.getConfig() == null ? null : targetCollection.getConfig().getId());
    }

    public MaskingSettings getSettings() {
        return settings;
    }

    public void setSettings(MaskingSettings settings) {
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The changes made to the unit, newest last, as told to the user. */
    public List<String> getActionLog() {
        return actionLog;
    }
}
