/*
 * Formats action-log entries from an action name and, optionally, field names; the one-argument
 * forms return the action unchanged. Example: entry("Shuffle", "name, age") gives "Shuffle: name,
 * age", and fieldEntry("Remove", "address") gives "Remove (under 'address')".
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The lines of a unit's action log.
 */
public final class MaskLabels {

    private MaskLabels() {
    }

    public static String entry(String action) {
        return action;
    }

    public static String simpleEntry(String action) {
        return action;
    }

    public static String entry(String action, String fields) {
        return action + ": " + fields;
    }

    public static String fieldEntry(String action, String parentField) {
        return action + " (under '" + parentField + "')";
    }
}
