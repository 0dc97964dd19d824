package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

/**
 * The ids of the connections a unit reads from (source) and writes to (target; null when none).
 */
public record ConnectionRoles(UUID getSourceConnectionId, UUID getTargetConnectionId) {
}
