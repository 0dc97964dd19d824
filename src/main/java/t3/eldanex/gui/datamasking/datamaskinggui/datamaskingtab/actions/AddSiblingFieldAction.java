/*
 * Lets the user add a new field beside the selected mapping in the masking tree, with undo and
 * redo. execute checks the data-masking feature and, on the UI thread, opens a field dialog for a
 * new mapping under the selected mapping's parent. Once confirmed, the mapping is inserted at the
 * selected mapping's position, selected in the tree, and recorded in the history together with the
 * selected mapping. undo removes that new mapping from its parent and redo puts it back, and every
 * successful step adds a line to the unit's action log naming both fields. The parent composite is
 * cast to UiThreadExecutor, TabContext and ItemProvider, so it must implement all three.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialogMode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaField;

/**
 * Adds a sibling field to the currently selected mapping.
 */
public class AddSiblingFieldAction implements UndoableAction {

  /**
   * One value per class load, shared by every instance of this action.
   */
  public static final UUID instanceId = UUID.randomUUID();

  private final Composite parent;
  /**
   * Each entry pairs the mapping that was selected with the sibling added beside it; the first is
   * kept only to name it in the undo and redo log entries.
   */
  private final ActionHistory<Pair<MaskingMapping, MaskingMapping>> history;

  public static AddSiblingFieldAction create(Composite parent) {
    return new AddSiblingFieldAction(parent);
  }

  private AddSiblingFieldAction(Composite parent) {
    this.parent = parent;
    this.history = new ActionHistory<>();
  }

  @Override
  public boolean execute() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return false;

    // Holder the lambda can write to, since captured locals must be effectively final.
    AtomicBoolean isChanged = new AtomicBoolean(false);
    ((UiThreadExecutor) parent).runOnUiThread(() -> isChanged.set(addSiblingField()));
    return isChanged.get();
  }

  private boolean addSiblingField() {

    MaskingMapping selectedMapping = ((TabContext) this.parent).getMappingTree().getSelectedMapping();

    // Unlike adding a child, there is no fallback to the root: without a selection nothing happens
    // and false is returned.
    if (selectedMapping == null)
      return false;

    Optional<MaskingMapping> newSiblingMaskingMapping = createSiblingField(selectedMapping);

    if (newSiblingMaskingMapping.isPresent()) {
      MaskingMapping siblingMaskingUnitMapping = newSiblingMaskingMapping.get();
      history.record(Pair.create(selectedMapping, siblingMaskingUnitMapping));

      ((ItemProvider) this.parent).getItem().getActionLog().add(
          MaskLabels.fieldEntry("Add sibling field '" + siblingMaskingUnitMapping.getField().getName() + "'", selectedMapping.getField().getName())
      );

      return true;
    }

    return false;
  }

  protected Optional<MaskingMapping> createSiblingField(MaskingMapping selectedMapping) {

    if (selectedMapping == null)
      return Optional.empty();

    // The sibling shares the selected mapping's parent and is built against it before the dialog
    // opens.
    MaskingMapping parentMapping = selectedMapping.getParent();

    MaskingMapping newItem = new MaskingMapping(parentMapping, new SchemaField(null, "", ScalarType.UNKNOWN));
    FieldDialog fieldDialog = new FieldDialogBuilder(parent.getShell(), newItem)
        .withMode(FieldDialogMode.ADD_SIBLING)
        .build();

    int dialogResponse = fieldDialog.open();

    // A response other than 0 is treated as a cancel, so nothing is inserted, selected or
    // recorded.
    if (dialogResponse != 0)
      return Optional.empty();

    String fieldName = fieldDialog.getFieldName();
    List formatList = fieldDialog.getFormats();

    newItem.setField(new SchemaField(null, fieldName, ScalarType.UNKNOWN)).setFormats(new LinkedHashSet(formatList), false).update();
    // Uses the selected mapping's current position as the insertion index; for example, a selected
    // mapping at position 2 passes 2.
    parentMapping.addChild(newItem, selectedMapping.getPosition());

    ((TabContext) this.parent).getMappingTree().select(newItem);

    return Optional.of(newItem);
  }

  @Override
  public void undo() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::undoAddSiblingField);
  }

  private void undoAddSiblingField() {

    Optional<Pair<MaskingMapping, MaskingMapping>> item = this.history.takeUndo();

    if (item.isEmpty())
      return;

    MaskingMapping selectedField = item.get().getFirst();
    MaskingMapping siblingMaskingUnitMapping = item.get().getSecond();

    // Removes the very object that was inserted, found through its own parent reference.
    siblingMaskingUnitMapping.getParent().removeChild(siblingMaskingUnitMapping);

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.fieldEntry("Undo: Add sibling field '" + siblingMaskingUnitMapping.getField().getName() + "'", selectedField.getField().getName())
    );
  }

  @Override
  public void redo() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::redoAddSiblingField);
  }

  private void redoAddSiblingField() {

    Optional<Pair<MaskingMapping, MaskingMapping>> item = this.history.takeRedo();

    if (item.isEmpty())
      return;

    MaskingMapping selectedField = item.get().getFirst();
    MaskingMapping siblingMaskingUnitMapping = item.get().getSecond();

    // Re-inserts at the position the sibling reports: the index it had when undo took it out.
    siblingMaskingUnitMapping.getParent().addChild(
        siblingMaskingUnitMapping,
        siblingMaskingUnitMapping.getPosition()
    );

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.fieldEntry("Redo: Add sibling field '" + siblingMaskingUnitMapping.getField().getName() + "'", selectedField.getField().getName())
    );
  }

}
