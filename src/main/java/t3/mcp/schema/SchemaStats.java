/*
 * Mutable counters that CollectionSchemaReporter increments while converting fields for one
 * summary.
 */
package t3.mcp.schema;

class SchemaStats {
    int totalFields;
    int fieldsWithMultipleTypes;
}
