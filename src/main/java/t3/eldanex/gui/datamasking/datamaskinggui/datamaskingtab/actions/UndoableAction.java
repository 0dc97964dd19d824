package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * An action on the data masking configuration that can be undone and redone.
 */
public interface UndoableAction {

    /**
     * Performs the action.
     *
     * @return True to remember this state, false if failed or cancelled.
     */
    boolean execute();

    /**
     * Runs the undo action.
     */
    void undo();

    /**
     * Runs the redo action.
     */
    void redo();
}
