package t3.sharing;

/**
 * A member's role in a shared folder.
 */
public enum ShareRole {
    ADMIN, EDITOR, READONLY
}
