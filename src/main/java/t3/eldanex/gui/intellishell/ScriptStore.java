/*
 * A single, eagerly created bookmark store for saved IntelliShell scripts. It reads its settings
 * file from the application data folder and rebuilds each entry with SharedShellItem.fromMap.
 */
package t3.eldanex.gui.intellishell;

import java.nio.file.Path;

import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import t3.eldanex.gui.bookmarks.BookmarkStore;
import t3.utils.AppDataPaths;

/**
 * The IntelliShell scripts saved as saved queries, in "script-bookmark.settings".
 */
public final class ScriptStore extends BookmarkStore {

    private static final ScriptStore INSTANCE = new ScriptStore();

    private ScriptStore() {
    }

    public static ScriptStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected BookmarkLoadResult loadEntries() {
        // Each stored map becomes one SharedShellItem.
        return loadEach(SharedShellItem::fromMap);
    }

    @Override
    protected Path getSettingsPath() {
        // The file path is resolved against the application data folder.
        return AppDataPaths.resolve("script-bookmark.settings");
    }
}
