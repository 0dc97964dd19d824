/*
 * Keeps the commands in insertion order, so anything iterating getCommands sees them as added, and
 * records in an ActionHistory each command whose execute reported a change. undo and redo pop that
 * history and call the command's own undo or redo; with an empty history they do nothing.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.UndoableAction;

/**
 * The commands of a masking tab, by id, and the undo and redo of those that ran.
 */
public class CommandBar {

    /**
     * Adding an id again replaces its command but keeps the place the id first had in the order.
     */
    private final Map<UUID, UndoableAction> commands = new LinkedHashMap<>();
    private final ActionHistory<UndoableAction> history = new ActionHistory<>();

    public void addCommand(UndoableAction command, UUID id) {
        commands.put(id, command);
    }

    public Map<UUID, UndoableAction> getCommands() {
        return commands;
    }

    /** Runs the command of the id; one that made a change can be undone. */
    public boolean runAction(UUID id) {
        UndoableAction command = commands.get(id);
        // An unknown id, or execute returning false, leaves the history as it was and gives false.
        if (command != null && command.execute()) {
            history.record(command);
            return true;
        }
        return false;
    }

    public boolean execute(UUID id) {
        return runAction(id);
    }

    /** Undoes the last command that ran (or was redone). */
    public void undo() {
        history.takeUndo().ifPresent(UndoableAction::undo);
    }

    /** Redoes the last command undone. */
    public void redo() {
        history.takeRedo().ifPresent(UndoableAction::redo);
    }
}
