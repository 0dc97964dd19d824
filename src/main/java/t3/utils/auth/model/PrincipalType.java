/*
 * Tells user-defined roles apart from the roles the server defines itself.
 */
package t3.utils.auth.model;

/**
 * Who defined a role: a user of the server (it can be edited and removed) or the server itself.
 */
public enum PrincipalType {
    USER,
    BUILTIN
}
