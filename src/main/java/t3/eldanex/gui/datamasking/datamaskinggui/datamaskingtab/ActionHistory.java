/*
 * Keeps two LIFO stacks so each state moves from undo to redo as it is undone and back as it is
 * redone; a new record clears redo, so nothing can be redone once a fresh state follows an undo.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * The undo and redo stacks of an action: a recorded state can be undone, an undone one redone;
 * recording a new state drops the redo stack.
 */
public class ActionHistory<T> {

    private final Deque<T> undo = new ArrayDeque<>();
    private final Deque<T> redo = new ArrayDeque<>();

    /**
     * ArrayDeque rejects null, so a null state throws NullPointerException. Example: record a,
     * record b, takeUndo gives b, then record c empties redo, so takeRedo gives nothing.
     */
    public void record(T state) {
        undo.push(state);
        redo.clear();
    }

    /** The last recorded (or redone) state, now to be undone. */
    public Optional<T> takeUndo() {
        T state = undo.poll();
        if (state != null) {
            redo.push(state);
        }
        return Optional.ofNullable(state);
    }

    /** The last undone state, now to be redone. */
    public Optional<T> takeRedo() {
        T state = redo.poll();
        if (state != null) {
            undo.push(state);
        }
        return Optional.ofNullable(state);
    }
}
