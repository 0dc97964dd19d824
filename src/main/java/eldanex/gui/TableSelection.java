package eldanex.gui;

import java.util.List;

/**
 * The databases found in a selection.
 *
 * @param tables The selected databases
 * @param allTables Whether nothing but databases is selected
 */
record TableSelection(List<?> tables, boolean allTables) {
}
