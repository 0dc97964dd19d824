/*
 * Names the two rights a shared-folder member can hold.
 */
package app.sharing.model;

/**
 * The right a member holds on a shared folder, as the Team Sharing service sends it.
 */
public enum ShareRight {
    ADMIN,
    READONLY
}
