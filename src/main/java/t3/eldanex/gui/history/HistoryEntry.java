/*
 * Wraps one command string from the history, so that a list of entries shows each command as its
 * own text.
 */
package t3.eldanex.gui.history;

/**
 * A command run earlier, as the history lists it.
 */
public class HistoryEntry {

    private final String command;

    public HistoryEntry(String command) {
        this.command = command;
    }

    /** The command. */
    @Override
    public String toString() {
        return command;
    }
}
