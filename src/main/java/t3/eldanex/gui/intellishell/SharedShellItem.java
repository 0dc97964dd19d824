/*
 * A bookmark entry whose display text is an IntelliShell script. fromMap rebuilds it from a
 * settings-file map. It reports SCRIPT as both its entity kind and its entry kind. newInstance
 * makes a fresh copy stamped with the current time.
 */
package t3.eldanex.gui.intellishell;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;

import app.sharing.model.ShareableItem;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.eldanex.gui.bookmarks.EntryKind;
import t3.model.EntityType;
import t3.utils.QueryTarget;

/**
 * An IntelliShell script saved as a saved query.
 */
public class SharedShellItem extends BookmarkEntry {

    public SharedShellItem(String script, Instant updated) {
        super(script, updated);
    }

    /** The saved script the map of the settings file holds. */
    static SharedShellItem fromMap(Map<?, ?> map) {
        // The script is read under the SCRIPT type's specific type string. A missing value gives
        // the empty script "", and the time comes from createdTime(map).
        SharedShellItem item = new SharedShellItem(Objects.toString(map.get(EntityType.SCRIPT.getSpecificTypeString()), ""),
                createdTime(map));
        // readMap fills in the remaining fields from the same map.
        item.readMap(map, null);
        return item;
    }

    /** What saved scripts are called in the save and lock messages. */
    public static QueryTarget getSharingContext() {
        return QueryTarget.SCRIPT;
    }

    @Override
    public EntityType getEntityKind() {
        return EntityType.SCRIPT;
    }

    @Override
    public EntryKind getEntryKind() {
        return EntryKind.SCRIPT;
    }

    @Override
    public ShareableItem newInstance() {
        // The copy keeps the display text but takes the current time, not the original one.
        return new SharedShellItem(getDisplay(), Instant.now());
    }
}
