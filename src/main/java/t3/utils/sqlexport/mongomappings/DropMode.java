/*
 * Only NO_DROP makes SqlExportMapping.validateSchema compare the existing tables' columns.
 */
package t3.utils.sqlexport.mongomappings;

/**
 * Whether an export that recreates its tables drops them first, and with their dependents.
 */
public enum DropMode {
    NO_DROP, DROP, DROP_CASCADE
}
