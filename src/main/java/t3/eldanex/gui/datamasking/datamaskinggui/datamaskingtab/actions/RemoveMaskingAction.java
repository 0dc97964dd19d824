/*
 * Undoable command that removes the selected masking mappings from their parents after a
 * confirmation dialog, skipping read-only ones. removeMappings pairs each mapping with its index
 * before removal. It then keeps only the pairs that removeMappingList reports in lastRemoved and
 * records them in an ActionHistory. Undo reinserts each recorded mapping at its stored index in
 * its parent, and redo runs removeMappingList again, dialog included. All three public methods
 * check the data masking feature first and run their work through the composite's runOnUiThread.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.Feature;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.notification.NotificationLevel;
import t3.utils.gui.notification.NotificationManager;

/**
 * <b>Remove mask:</b> removes all selected masks, leaving the fields in their unmasked state.
 * <p>
 * <b>Undo action:</b> re-inserts the removed mappings at their previous positions.
 * <p>
 * <b>Redo action:</b> removes the masks again.
 */
public class RemoveMaskingAction implements UndoableAction {

    /**
     * Generated once when the class is initialised, so it is not stable across runs.
     */
    public static final UUID instanceId = UUID.randomUUID();

    /**
     * Cast to UiThreadExecutor, TabContext and ItemProvider below, so it must implement all three.
     */
    private final Composite composite;

    /**
     * Each entry lists the mappings actually removed, each paired with the index it had before
     * removal; undo inserts at that index.
     */
    private final ActionHistory<List<Pair<MaskingMapping, Integer>>> history = new ActionHistory();

    /**
     * Filled by removeMappingList with the mappings whose parent accepted the removal.
     * removeMappings reads it right afterwards to filter what goes into history.
     */
    private final List<MaskingMapping> lastRemoved = new ArrayList<>();

    public static RemoveMaskingAction create(Composite composite) {
        return new RemoveMaskingAction(composite);
    }

    private RemoveMaskingAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }

        // The lambda cannot assign a local variable, so removeMappings' result comes back through
        // this holder, which starts at false.
        AtomicBoolean result = new AtomicBoolean(false);
        ((UiThreadExecutor)composite).runOnUiThread(() -> result.set(removeMappings()));
        return result.get();
    }

    private boolean removeMappings() {
        List<MaskingMapping> mappings = ((TabContext) this.composite).getMappingTree().getSelectedMappings();
        // A null selection returns false with no dialog; an empty list is caught later in
        // removeMappingList.
        if (mappings == null) {
            return false;
        }

        // Indices are read now, before any mapping leaves its parent. For example, mappings at 2
        // and 4 are stored as 2 and 4 even though the second could shift once the first is gone.
        List<Pair<MaskingMapping, Integer>> mappingList = mappings.stream().map(m -> Pair.create(m, m.getIndex())).collect(Collectors.toUnmodifiableList());

        if (removeMappingList(mappings)) {
            // Drops the pairs for mappings skipped as read-only or whose removal failed. The list
            // can be empty and is still recorded and logged, because removeMappingList returned
            // true.
            mappingList = mappingList.stream().filter(p -> lastRemoved.contains(p.getFirst())).collect(Collectors.toUnmodifiableList());
            this.history.record(mappingList);
            ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Remove " + ByteFormatter.pluralize("mapping", mappingList.size()), (String)mappingList.stream().map(m -> m.getFirst().getField().getName()).collect(Collectors.joining(", "))));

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

        ((UiThreadExecutor)composite).runOnUiThread(this::undoRemove);
    }

    private void undoRemove() {
        Optional<List<Pair<MaskingMapping, Integer>>> mappingList = this.history.takeUndo();
        if (mappingList.isEmpty()) {
            return;
        }

        // Mappings go back in the recorded order, each through its own parent, at the index it had
        // before the original removal.
        mappingList.get().forEach(m -> {
            m.getFirst().getParent().insert(m.getFirst(), m.getSecond());
        });

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Undo: Remove " + ByteFormatter.pluralize("mapping", mappingList.get().size()), (String)mappingList.get().stream().map(m -> m.getFirst().getField().getName()).collect(Collectors.joining(", "))));
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        ((UiThreadExecutor)composite).runOnUiThread(this::redoRemove);
    }

    private void redoRemove() {
        Optional<List<Pair<MaskingMapping, Integer>>> mappingList = this.history.takeRedo();
        if (mappingList.isEmpty()) {
            return;
        }

        // Only the mapping objects are needed to remove them again; the stored indices stay in the
        // entry for a later undo.
        List<MaskingMapping> mappings = mappingList.get().stream().map(Pair::getFirst).collect(Collectors.toList());
        // Redo goes through removeMappingList, so it shows the same confirmation dialog as
        // execute. A declined dialog puts the state back to be redone.
        if (!removeMappingList(mappings)) {
            this.history.takeUndo();
            return;
        }

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.entry("Redo: Remove " + ByteFormatter.pluralize("mapping", mappingList.get().size()), (String)mappingList.get().stream().map(m -> m.getFirst().getField().getName()).collect(Collectors.joining(", "))));
    }

    /**
     * Returns false for an empty list or a declined dialog. Once confirmed, it returns true even
     * if mappings were skipped as read-only or failed to remove; failures only raise an error
     * toast.
     */
    protected boolean removeMappingList(List<MaskingMapping> mappings) {
        if (mappings.isEmpty()) {
            return false;
        }

        // Only button index 0, Proceed, continues; Cancel or any other result stops before
        // anything is removed.
        if (ErrorDialogs.openDialog(this.composite.getShell(), "Remove Mask", buildConfirmMessage(mappings.size()), 4, "PropertiesDialog_remove_mask_dm", new String[]{"Proceed", "Cancel"}, 0, -1) != 0) {
            return false;
        }

        // Cleared here so that it holds only this call's removals. A declined dialog returns
        // earlier and leaves the previous contents in place.
        lastRemoved.clear();
        // Read-only mappings are filtered out first, so they are neither attempted nor counted as
        // failures. Collecting forces the side-effecting map to run for every remaining mapping.
        List<Boolean> result = (List)mappings.stream().filter(removableFilter()).map(m -> {
            boolean done = m.getParent().remove(m);
            if (done) {
                lastRemoved.add(m);
            }
            return done;
        }).collect(Collectors.toList());
        // The toast appears when at least one parent refused a removal, and the method still
        // returns true.
        if (result.stream().anyMatch(b -> !b.booleanValue())) {
            NotificationManager.INSTANCE.showToast(this.composite.getShell(), NotificationLevel.ERROR, AppInfo.getProductName() + " failed to remove one or more of the selected mappings");
        }

        return true;
    }

    private Predicate<MaskingMapping> removableFilter() {
        return mapping -> {
            // A nested mapping is removable when its parent is not nested-read-only; any other
            // mapping is removable when its parent is not read-only.
            return mapping.isNested() ? !mapping.getParent().isNestedReadOnly() : !mapping.getParent().isReadOnly();
        };
    }

    private static String buildConfirmMessage(int selectionSize) {
        // The selection count is written into the text, and each noun goes through pluralize with
        // that count, so one selection and several selections read differently.
        return "This action will remove " + selectionSize + " " + ByteFormatter.pluralize("mask", selectionSize) + " from the current data masking configuration. The original value of the " + ByteFormatter.pluralize("field", selectionSize) + " will still be present in the target collection in an unmasked state.\n\nIf you wish instead to exclude the field from being in the target collection, please go to 'Edit mask' and select 'Exclude field' as the data masking technique.\n\nDo you wish to proceed?";
    }
}
