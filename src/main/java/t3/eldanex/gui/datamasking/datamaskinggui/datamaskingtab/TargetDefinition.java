package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.UUID;

/**
 * A target chosen for a unit: database (library), collection (table) and connection id.
 */
public record TargetDefinition(String library, String tableName, UUID connectionId) {
}
