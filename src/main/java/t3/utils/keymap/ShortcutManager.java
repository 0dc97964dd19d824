/*
 * Holds the set of commands whose shortcut is off. toggleShortcut changes it one entry at a time,
 * and setDisabled replaces it whole.
 */
package t3.utils.keymap;

import java.util.EnumSet;
import java.util.Set;

import t3.utils.shortcut.ShortcutCommand;

/**
 * The shortcuts the keymap has turned off, as edited on the Keymap page until it is saved.
 */
public final class ShortcutManager {

    private final Set<ShortcutCommand> disabled = EnumSet.noneOf(ShortcutCommand.class);

    /** Turns the entry's shortcut off when it is on, and on when it is off. */
    public void toggleShortcut(ShortcutEntry entry) {
        // remove returns false when the command was on, and only then is the command added.
        if (!disabled.remove(entry.getCommand())) {
            disabled.add(entry.getCommand());
        }
    }

    public boolean isEnabled(ShortcutEntry entry) {
        return !disabled.contains(entry.getCommand());
    }

    /** The commands whose shortcut is off. */
    public Set<ShortcutCommand> getDisabled() {
        // Returns a copy, so callers can't change the page's state through it.
        return EnumSet.copyOf(disabled);
    }

    /** Starts again from the given commands turned off. */
    public void setDisabled(Set<ShortcutCommand> commands) {
        // Replaces rather than merges: commands that were off before and are not in the given set
        // come back on.
        disabled.clear();
        disabled.addAll(commands);
    }
}
