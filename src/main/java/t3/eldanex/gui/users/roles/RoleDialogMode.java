/*
 * Three modes that decide the role dialog's title, which of its fields can change and whether OK
 * saves.
 */
package t3.eldanex.gui.users.roles;

/**
 * What the role dialog is opened for, with the role management of MongoDB 2.6 and later.
 */
public enum RoleDialogMode {
    ADD_NEW_2_6,
    EDIT_2_6,
    /** Read-only: built-in roles cannot be changed. */
    VIEW_2_6
}
