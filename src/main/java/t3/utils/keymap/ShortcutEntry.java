/*
 * Wraps one ShortcutCommand for the keymap list, with equality decided by that command.
 */
package t3.utils.keymap;

import t3.utils.shortcut.ShortcutCommand;

/**
 * A command as the keymap lists it: its description and its key combinations.
 */
public final class ShortcutEntry {

    private final ShortcutCommand command;

    public ShortcutEntry(ShortcutCommand command) {
        this.command = command;
    }

    public ShortcutCommand getCommand() {
        return command;
    }

    public String getDescription() {
        return command.getDescription();
    }

    @Override
    public boolean equals(Object other) {
        // Entries are equal when they hold the same enum constant, so identity comparison
        // suffices, and hashCode follows the same command to stay consistent.
        return other instanceof ShortcutEntry && ((ShortcutEntry) other).command == command;
    }

    @Override
    public int hashCode() {
        return command.hashCode();
    }
}
