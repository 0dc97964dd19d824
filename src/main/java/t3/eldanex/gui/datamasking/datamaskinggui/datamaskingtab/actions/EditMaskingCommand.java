/*
 * Undoable command that sets or clears the masking configs of the fields selected in the tab's
 * mapping tree. execute runs the edit on the UI thread and waits for it. For each selected mapping
 * it saves a copy of the configs, rebuilds them from the chosen rule, and saves a copy of the
 * result; the whole list is recorded as one history step. Undo and redo write the saved before or
 * after maps back into the same mapping objects, then log and reload the tree. The composite must
 * implement TabContext, ItemProvider and UiThreadExecutor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSupport;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * Masks the selected fields by the rule chosen in the tab (each of their types the rule supports),
 * or unmasks them when none is chosen.
 */
public class EditMaskingCommand implements UndoableAction {

    public static final UUID instanceId = UUID.randomUUID();

    private final Composite composite;
    /** Each edited mapping with its configs before and after the edit. */
    private final ActionHistory<List<Pair<MaskingMapping, Pair<Map<FieldType, MaskingConfig>, Map<FieldType, MaskingConfig>>>>> history = new ActionHistory<>();

    public static EditMaskingCommand create(Composite composite) {
        return new EditMaskingCommand(composite);
    }

    private EditMaskingCommand(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }
        // A lambda cannot assign a local, so the result travels through an AtomicBoolean. Reading
        // it afterwards is valid only because runOnUiThread waits for the task.
        AtomicBoolean result = new AtomicBoolean(false);
        ((UiThreadExecutor) composite).runOnUiThread(() -> result.set(edit()));
        return result.get();
    }

    /** Masks the selected mappings by the chosen rule; false when none is selected. */
    private boolean edit() {
        TabContext tab = (TabContext) composite;
        List<MaskingMapping> mappings = tab.getMappingTree().getSelectedMappings();
        // With nothing selected, no history step is recorded and execute returns false.
        if (mappings.isEmpty()) {
            return false;
        }
        MaskingRule rule = tab.getChosenRule();
        // The map step changes each mapping as a side effect, and collect runs it for every
        // mapping before record receives the list.
        history.record(mappings.stream().map(m -> {
            // Copied into a new map so the clear below does not empty the saved state.
            Map<FieldType, MaskingConfig> before = new LinkedHashMap<>(m.getConfigs());
            m.getConfigs().clear();
            // With a null rule the configs stay cleared, which unmasks the field.
            if (rule != null) {
                for (SchemaType type : m.getField().getTypes()) {
                    // A type gets a config only when rulesFor lists the rule. A field can
                    // therefore end up with no config even though a rule was chosen, and its other
                    // types stay unmasked.
                    if (MaskingSupport.rulesFor(type).contains(rule)) {
                        m.setConfig(type.getFieldType(), new MaskingConfig(rule, type));
                    }
                }
            }
            // The after map is copied too, so later changes to the live map cannot alter the redo
            // state. The cast fixes the inner pair's type to match the history's element type.
            return Pair.create(m, Pair.create(before, (Map<FieldType, MaskingConfig>) new LinkedHashMap<>(m.getConfigs())));
        }).collect(Collectors.toList()));
        log((rule == null ? "Unmask" : "Mask by " + rule.getDescription()), mappings);
        // Reloads the tree so it shows the new configs.
        tab.getMappingTree().reload(((ItemProvider) composite).getItem().getSettings());
        return true;
    }

    @Override
    public void undo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(this::undoEdit);
        }
    }

    private void undoEdit() {
        history.takeUndo().ifPresent(edits -> apply(edits, true));
    }

    @Override
    public void redo() {
        if (AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            ((UiThreadExecutor) composite).runOnUiThread(() -> history.takeRedo().ifPresent(edits -> apply(edits, false)));
        }
    }

    private void apply(List<Pair<MaskingMapping, Pair<Map<FieldType, MaskingConfig>, Map<FieldType, MaskingConfig>>>> edits, boolean undo) {
        edits.forEach(edit -> {
            // Clearing and then calling putAll replaces the content but keeps the same mapping
            // objects, which the tree and other history steps refer to.
            edit.getFirst().getConfigs().clear();
            edit.getFirst().getConfigs().putAll(undo ? edit.getSecond().getFirst() : edit.getSecond().getSecond());
        });
        log(undo ? "Undo: Edit masking" : "Redo: Edit masking", edits.stream().map(Pair::getFirst).collect(Collectors.toList()));
        ((TabContext) composite).getMappingTree().reload(((ItemProvider) composite).getItem().getSettings());
    }

    /**
     * Joins the field names with commas into a single log entry.
     */
    private void log(String action, List<MaskingMapping> mappings) {
        ((ItemProvider) composite).getItem().getActionLog().add(MaskLabels.entry(action,
                mappings.stream().map(m -> m.getField().getName()).collect(Collectors.joining(", "))));
    }
}
