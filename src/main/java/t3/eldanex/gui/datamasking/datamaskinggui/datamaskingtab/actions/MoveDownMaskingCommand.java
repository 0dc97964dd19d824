/*
 * Undoable command that moves the selected mapping one place down among its siblings, using the
 * shifting helpers inherited from MappingMover. Execution, undo and redo all run on the UI thread
 * through the composite, which must also be a TabContext and an ItemProvider. Only a move that
 * shiftDown reports as done is recorded. Undo shifts the recorded mapping object up and redo
 * shifts it down again, regardless of the current selection. Each step appends a line to the
 * unit's action log.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MappingMover;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.utils.AppInfo;
import t3.utils.Feature;

/**
 * Moves the selected mapping one place down among its siblings.
 */
public class MoveDownMaskingCommand extends MappingMover implements UndoableAction {

    public static final UUID instanceId = UUID.randomUUID();

    /** The id the "apply default" button runs this command by. */
    public static final UUID DEFAULT = instanceId;

    private final Composite composite;
    private final ActionHistory<MaskingMapping> history = new ActionHistory<>();

    public static MoveDownMaskingCommand create(Composite composite) {
        return new MoveDownMaskingCommand(composite);
    }

    private MoveDownMaskingCommand(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        AtomicBoolean result = new AtomicBoolean(false);
        ((UiThreadExecutor) composite).runOnUiThread(() -> {
            MaskingMapping mapping = ((TabContext) composite).getMappingTree().getSelectedMapping();
            // With no selection, or a move that shiftDown refuses, history and log stay untouched
            // and execute returns false.
            if (mapping != null && shiftDown(mapping, ((TabContext) composite).getMappingTree())) {
                history.record(mapping);
                log("Move down", mapping);
                result.set(true);
            }
        });
        // Valid because runOnUiThread waits for the task before returning.
        return result.get();
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((UiThreadExecutor) composite).runOnUiThread(() -> {
            Optional<MaskingMapping> mapping = history.takeUndo();
            mapping.ifPresent(m -> {
                // shiftUp's result is not checked, and the log line is added either way.
                shiftUp(m, ((TabContext) composite).getMappingTree());
                log("Undo: Move down", m);
            });
        });
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }
        ((UiThreadExecutor) composite).runOnUiThread(() -> {
            Optional<MaskingMapping> mapping = history.takeRedo();
            mapping.ifPresent(m -> {
                // Moves the recorded mapping again, wherever the selection now is.
                shiftDown(m, ((TabContext) composite).getMappingTree());
                log("Redo: Move down", m);
            });
        });
    }

    private void log(String action, MaskingMapping mapping) {
        ((ItemProvider) composite).getItem().getActionLog().add(MaskLabels.entry(action, mapping.getField().getName()));
    }
}
