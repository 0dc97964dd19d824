/*
 * Builds one check item per optional stage in a menu. Each item starts with the stage's in-job
 * flag. Toggling the item writes the new state back to the stage, notifies the stage and marks the
 * editor dirty.
 */
package t3.eldanex.gui.adders;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.eldanex.gui.mapreduce.ParametersTab;

/**
 * Fills the stages drop-down of an editor's toolbar: an item per optional stage, checked while
 * the stage is used in the job; choosing it uses the stage or leaves it out.
 */
public final class AdderBuilder {

    private AdderBuilder() {
    }

    /**
     * Items are appended in list order and the menu is not cleared first, so the caller supplies
     * an empty menu.
     */
    public static void fillMenu(Menu menu, List<ParametersTab> stages, MapReduceEditor editor) {
        for (ParametersTab stage : stages) {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(stage.getTabName());
            item.setSelection(stage.isUseInJob());
            // The listener reads the item's own selection after the toggle, so the stage flag
            // always matches the check mark.
            item.addListener(SWT.Selection, e -> {
                stage.setUseInJob(item.getSelection());
                stage.notifyChanged();
                editor.setDirty(true);
            });
        }
    }
}
