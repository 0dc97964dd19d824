/*
 * A lazily loaded singleton for the tree view's data-type colours. They are read from Preferences
 * on the first getTreeType and cached until setTreeType replaces them, with both methods
 * synchronized on the instance.
 */
package t3.utils.settings.view;

import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.prefs.Preferences;

/**
 * The settings the open views follow while the program runs, read from the preferences at first
 * use: the data types the tree view colours.
 */
public final class ViewSettings {

    private static final ViewSettings INSTANCE = new ViewSettings();

    private ViewDataType treeType;

    private ViewSettings() {
    }

    public static ViewSettings getInstance() {
        return INSTANCE;
    }

    public synchronized ViewDataType getTreeType() {
        // Null means not yet loaded, so setting null makes the next call read the preferences
        // again.
        if (treeType == null) {
            treeType = Preferences.getInstance().getTreeType();
        }
        return treeType;
    }

    public synchronized void setTreeType(ViewDataType type) {
        // Only the cached value changes; the preferences are not written here.
        treeType = type;
    }
}
