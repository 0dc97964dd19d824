/*
 * Describes one masking run by a random id and the ids of its source and target connections; every
 * construction registers the id with the name in the shared DataMaskingRegistry.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

import t3.core.DataMaskingRegistry;

/**
 * A data masking run: its id (named in the {@link DataMaskingRegistry}) and the connections it
 * reads from and writes to.
 */
public class MaskingJob {

    /**
     * New for each instance, so two jobs with the same name get different ids and two
     * registrations.
     */
    private final UUID id = UUID.randomUUID();
    private final UUID sourceConnectionId;
    private final UUID targetConnectionId;

    public MaskingJob(String name, UUID sourceConnectionId, UUID targetConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        this.targetConnectionId = targetConnectionId;
        DataMaskingRegistry.getInstance().register(id, name);
    }

    public UUID getId() {
        return id;
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }
}
