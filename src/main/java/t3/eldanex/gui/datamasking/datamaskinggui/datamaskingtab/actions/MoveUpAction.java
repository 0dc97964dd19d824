/*
 * Undoable command that moves the selected mapping one step up in the mapping tree, using shiftUp
 * and shiftDown inherited from MappingMover. Each public method checks the data masking feature,
 * then runs its work on the UI thread through the composite. A successful move records the mapping
 * object itself. Undo shifts that same object down and redo shifts it up again, and each adds a
 * labelled entry to the item's action log.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingMover;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingSelection;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.utils.AppInfo;
import t3.utils.Feature;

/**
 * <b>Move up:</b> moves the selected mapping up.
 * <p>
 * <b>Undo action:</b> calls {@link MappingMover#shiftDown(MaskingMapping, MappingSelection)}.
 * <p>
 * <b>Redo action:</b> reperforms the original action, i.e. it moves the mapping up again.
 */
public class MoveUpAction extends MappingMover implements UndoableAction {

    /**
     * The methods below cast this to TabContext, ItemProvider and UiThreadExecutor, so it must
     * implement all three.
     */
    private final Composite composite;

    /**
     * Created once when the class is initialised, so the id differs from one run to the next.
     */
    public static final UUID instanceId = UUID.randomUUID();

    /**
     * Holds the moved mapping objects, not their positions. Undo and redo act on the same object,
     * so it must still be in the tree.
     */
    private final ActionHistory<MaskingMapping> history = new ActionHistory();

    public static MoveUpAction create(Composite composite) {
        return new MoveUpAction(composite);
    }

    private MoveUpAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }

        // The lambda cannot assign a local variable, so this holder carries moveUp's result out.
        // It starts at false.
        AtomicBoolean result = new AtomicBoolean(false);

        ((UiThreadExecutor)composite).runOnUiThread(() -> result.set(moveUp()));
        return result.get();
    }

    /**
     * Moves a mapping up
     *
     * @return True if success, false otherwise
     */
    private boolean moveUp() {
        MappingSelection selection = ((TabContext) this.composite).getMappingTree();
        MaskingMapping mapping = selection.getSelectedMapping();
        // With no selection, the method returns false before anything is moved or recorded.
        if (mapping == null) {
            return false;
        }

        // History and log change only when shiftUp reports a move; a false result leaves both
        // untouched.
        if (shiftUp(mapping, selection)) {
            this.history.record(mapping);
            ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Move up", mapping.getField().getName()));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        ((UiThreadExecutor)composite).runOnUiThread(this::undoMoveUp);
    }

    /**
     * Undoes moving a mapping up
     */
    private void undoMoveUp() {
        // With an empty undo history, the method returns without moving or logging.
        Optional<MaskingMapping> m = this.history.takeUndo();
        if (m.isEmpty()) {
            return;
        }

        // Reverses the move by shifting the same mapping down in the current mapping tree.
        shiftDown(m.get(), ((TabContext) this.composite).getMappingTree());

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Undo: Move up", m.get().getField().getName()));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        ((UiThreadExecutor)composite).runOnUiThread(this::redoMoveUp);
    }

    /**
     * Redoes the move up on a mapping
     */
    private void redoMoveUp() {
        // With an empty redo history, there is nothing to do.
        Optional<MaskingMapping> mapping = this.history.takeRedo();
        if (mapping.isEmpty()) {
            return;
        }

        // shiftUp's return value is not checked here, so the log entry is added whatever it
        // returns.
        shiftUp(mapping.get(), ((TabContext) this.composite).getMappingTree());

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Redo: Move up", mapping.get().getField().getName()));
    }
}
