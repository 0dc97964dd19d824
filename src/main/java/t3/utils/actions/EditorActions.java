/*
 * Supplies the toolbar's default actions for a MapReduceEditor: adding a stage and running the
 * job.
 */
package t3.utils.actions;

import t3.eldanex.gui.mapreduce.MapReduceEditor;

/**
 * The default actions of an editor screen's toolbar items.
 */
public final class EditorActions {

    private EditorActions() {
    }

    /** Adds the editor's default stage: the first optional stage not used yet is used. */
    public static void addDefault(MapReduceEditor editor) {
        // Only the first unused stage is switched on; when all are in use nothing happens and the
        // editor is not marked dirty.
        editor.getStageAdders().stream().filter(tab -> !tab.isUseInJob()).findFirst().ifPresent(tab -> {
            tab.setUseInJob(true);
            tab.notifyChanged();
            editor.setDirty(true);
        });
    }

    /** Runs the editor's job. */
    public static void runDefault(MapReduceEditor editor) {
        editor.execute();
    }
}
