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
        ((UiThreadExecutor) composite).runOnUiThread(() -> {
            MaskingUnit unit = ((ItemProvider) composite).getItem();
            MaskingSettings before = unit.getSettings().copy();
            unit.getSettings().reset();
            history.record(Pair.create(before, unit.getSettings().copy()));
            show(unit, unit.getSettings(), "Reset configuration");
        });
        return true;
    }

    @Override
    public void undo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeUndo().ifPresent(
                    p -> show(((ItemProvider) composite).getItem(), p.getFirst().copy(), "Undo: Reset configuration")));
        }
    }

    @Override
    public void redo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeRedo().ifPresent(
                    p -> show(((ItemProvider) composite).getItem(), p.getSecond().copy(), "Redo: Reset configuration")));
        }
    }

    private void show(MaskingUnit unit, MaskingSettings settings, String action) {
        unit.setSettings(settings);
        ((TabContext) composite).getMappingTree().reload(settings);
        unit.getActionLog().add(MaskLabels.simpleEntry(action));
    }
}
