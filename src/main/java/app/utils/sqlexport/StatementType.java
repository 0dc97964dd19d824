/*
 * Kinds of pending statement: table creation, alteration, drop and row insert.
 */
package app.utils.sqlexport;

/**
 * What a pending statement does.
 */
public enum StatementType {
    CREATE_TABLE, ALTER_TABLE, DROP_TABLE, INSERT_INTO
}
