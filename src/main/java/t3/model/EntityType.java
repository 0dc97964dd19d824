/*
 * Names the three kinds of saved entry, each fixed to a storage key and an icon.
 */
package t3.model;

import app.sharing.model.IconSource;
import t3.utils.gui.icons.ButtonKind;

/**
 * The kinds of saved queries, each with the key its text is stored under and its icon.
 */
public enum EntityType implements IconSource {
    /**
     * A saved collection query keeps its text under "query", a SQL query under "sql" and a script
     * under "script".
     */
    QUERY("query", ButtonKind.Collection),
    SQL_QUERY("sql", ButtonKind.SQLQuery),
    SCRIPT("script", ButtonKind.IntelliShell);

    private final String key;
    private final ButtonKind icon;

    EntityType(String key, ButtonKind icon) {
        this.key = key;
        this.icon = icon;
    }

    /** The key a saved entry of this kind keeps its text under. */
    public String getSpecificTypeString() {
        return key;
    }

    /**
     * Gives the icon for the IconSource interface, fixed per constant.
     */
    @Override
    public ButtonKind getIcon() {
        return icon;
    }
}
