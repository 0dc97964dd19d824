package t3.tasks;

import t3.utils.tree.CollectionTarget;

/**
 * An import of a folder of BSON files.
 *
 * @param name The folder to import; empty until the user picks it
 * @param path The connection, and the database and collection when known, the folder is imported into
 */
public record ImportFolder(String name, CollectionTarget path) {
}
