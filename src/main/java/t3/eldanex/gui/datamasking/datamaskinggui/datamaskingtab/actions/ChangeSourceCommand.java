/*
 * Undoable command that lets the user pick a new source collection for the unit behind its
 * composite, keeping the current connection. The composite must also be an ItemProvider for the
 * unit and a UiThreadExecutor for undo and redo. Each execution records the old and new source as
 * a pair. Undo and redo then only swap the unit's source between the two and append a log line,
 * without reopening the dialog. Every entry point first checks the data masking feature.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.ConnectionSide;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetCollection;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetPickerDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;
import t3.utils.AppInfo;
import t3.utils.Feature;

/**
 * Changes the collection a unit reads from, on the same connection.
 */
public class ChangeSourceCommand implements UndoableAction {

    /**
     * A random id created once per run of the application and shared by every instance.
     */
    public static final UUID instanceId = UUID.randomUUID();

    private final Composite composite;
    /** The source before and after the change. */
    private final ActionHistory<Pair<CollectionMask, CollectionMask>> history = new ActionHistory<>();

    public static ChangeSourceCommand create(Composite composite) {
        return new ChangeSourceCommand(composite);
    }

    private ChangeSourceCommand(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        MaskingUnit unit = ((ItemProvider) composite).getItem();
        CollectionMask source = unit.getSourceCollection();
        // The dialog opens preset to the current source's connection, database and collection.
        TargetPickerDialog picker = new TargetPickerDialog(composite.getShell(), ConnectionSide.SOURCE,
                TargetCollection.of(source.getConfig().getId(), source.getDatabaseName(), source.getCollectionName()));
        // Any dialog result other than 0, or closing without a selection, leaves the unit
        // unchanged and records nothing.
        if (picker.open() != 0 || picker.getSelectedTarget() == null) {
            return false;
        }
        TargetCollection picked = picker.getSelectedTarget();
        // The picked entry's connection is not used: the new source reuses the current source's
        // connection config.
        CollectionMask changed = CollectionMask.create(source.getConfig(), picked.getLibrary(), picked.getTableName());
        // Recorded before the change is made; undo later restores getFirst and redo restores
        // getSecond.
        history.record(Pair.create(source, changed));
        set(changed, "Changed source collection to: ");
        return true;
    }

    @Override
    public void undo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeUndo().ifPresent(p -> set(p.getFirst(), "Undo: Changed source collection to: ")));
        }
    }

    @Override
    public void redo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeRedo().ifPresent(p -> set(p.getSecond(), "Redo: Changed source collection to: ")));
        }
    }

    private void set(CollectionMask source, String action) {
        MaskingUnit unit = ((ItemProvider) composite).getItem();
        unit.setSourceCollection(source);
        // The log message ends with the collection's string form.
        unit.getActionLog().add(MaskLabels.entry(action + source));
    }
}
