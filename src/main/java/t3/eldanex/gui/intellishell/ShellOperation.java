/*
 * Plain enum of three constants with no fields or methods of its own.
 */
package t3.eldanex.gui.intellishell;

/**
 * What an IntelliShell opened on a tree item starts with, on the item's name: a find on a
 * collection or view, or showing a user or a role.
 */
public enum ShellOperation {
    COLLECTION_FIND,
    GET_USER,
    GET_ROLE
}
