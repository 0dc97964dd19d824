/*
 * Lists the three kinds of source a script unit can run on; ScriptSource stores the chosen name
 * under "type" in its map.
 */
package t3.utils.export.items;

/**
 * What a unit of an IntelliShell script job runs on.
 */
public enum ScriptSourceType {
    CONNECTION,
    DATABASE,
    COLLECTION
}
