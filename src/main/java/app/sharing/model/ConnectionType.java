/*
 * Lists the kinds of saved resource and ties each kind to the folder icon it is drawn with,
 * returned through IconSource.
 */
package app.sharing.model;

import t3.utils.gui.icons.ButtonKind;

/**
 * The kinds of saved resources the explorer and Team Sharing keep, each with its icon.
 */
public enum ConnectionType implements IconSource {
    MONGODB_CONNECTION(ButtonKind.FolderConnections),
    SQL_CONNECTION(ButtonKind.FolderSqlConnections),
    BOOKMARK(ButtonKind.FolderBookmarks),
    TASK(ButtonKind.FolderTasks);

    /**
     * Fixed for each constant by its constructor.
     */
    private final ButtonKind icon;

    ConnectionType(ButtonKind icon) {
        this.icon = icon;
    }

    @Override
    public ButtonKind getIcon() {
        return icon;
    }
}
