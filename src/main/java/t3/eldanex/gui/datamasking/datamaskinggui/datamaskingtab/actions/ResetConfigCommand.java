/*
 * Undoable command that clears every masking config of the unit behind its composite. reset
 * snapshots the settings with copy before and after clearing and records both snapshots. Undo and
 * redo hand one snapshot to MaskingSettings.restore, which writes its configs, active flag and
 * filter into the unit's live settings. After each step the mapping tree is reloaded and a plain
 * log entry is added.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.utils.AppInfo;
import t3.utils.Feature;

/**
 * Unmasks every field of the unit.
 */
public class ResetConfigCommand implements UndoableAction {

    public static final UUID instanceId = UUID.randomUUID();

    private final Composite composite;
    /** The settings before and after the reset. */
    private final ActionHistory<Pair<MaskingSettings, MaskingSettings>> history = new ActionHistory<>();

    public static ResetConfigCommand create(Composite composite) {
        return new ResetConfigCommand(composite);
    }

    private ResetConfigCommand(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        ((UiThreadExecutor) composite).runOnUiThread(this::reset);
        // Returns true even when nothing was masked, and a history step is recorded anyway.
        return true;
    }

    private void reset() {
        MaskingUnit unit = ((ItemProvider) composite).getItem();
        // Must be copied before reset, which clears the live mappings in place.
        MaskingSettings before = unit.getSettings().copy();
        unit.getSettings().reset();
        // The after snapshot has every config empty, so redo clears them again through restore.
        history.record(Pair.create(before, unit.getSettings().copy()));
        show(unit, "Reset configuration");
    }

    @Override
    public void undo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(this::undoReset);
        }
    }

    private void undoReset() {
        history.takeUndo().ifPresent(p -> restore(p.getFirst(), "Undo: Reset configuration"));
    }

    @Override
    public void redo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeRedo().ifPresent(
                    p -> restore(p.getSecond(), "Redo: Reset configuration")));
        }
    }

    /**
     * Puts the saved settings back into the unit's own, whose mappings the other commands' history
     * holds.
     */
    private void restore(MaskingSettings saved, String action) {
        MaskingUnit unit = ((ItemProvider) composite).getItem();
        // Restoring into the existing object, rather than calling setSettings(saved), keeps the
        // mappings that EditMaskingCommand recorded part of the tree that is shown.
        unit.getSettings().restore(saved);
        show(unit, action);
    }

    private void show(MaskingUnit unit, String action) {
        ((TabContext) composite).getMappingTree().reload(unit.getSettings());
        unit.getActionLog().add(MaskLabels.simpleEntry(action));
    }
}
