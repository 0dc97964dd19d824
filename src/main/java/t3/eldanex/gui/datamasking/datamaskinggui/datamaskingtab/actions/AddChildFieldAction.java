/*
 * Lets the user add a new child field to the masking mapping tree, then undo or redo that
 * addition. execute checks the data-masking feature, then works on the UI thread. It takes the
 * selected mapping, or the root when nothing is selected, and opens a field dialog. On
 * confirmation it inserts the new mapping, selects it and records it in the history. undo and redo
 * take entries from that history to remove or reinsert the same mapping object, and each
 * successful step adds an entry to the unit's action log. The parent composite is cast to
 * UiThreadExecutor, TabContext and ItemProvider, so it must implement all three.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialogBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldDialogMode;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMapping;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.sqlexport.schema.ScalarType;
import t3.utils.sqlexport.schema.SchemaField;

/**
 * Adds a child field to the currently selected mapping.
 */
public class AddChildFieldAction implements UndoableAction {

  /**
   * Created once per class load, so all instances of this action share the same value.
   */
  public static final UUID instanceId = UUID.randomUUID();

  private final Composite parent;
  /**
   * Holds each added child mapping so undo and redo work on the very same object; each action
   * instance has its own history.
   */
  private final ActionHistory<MaskingMapping> history;

  public static AddChildFieldAction create(Composite parent) {
    return new AddChildFieldAction(parent);
  }

  private AddChildFieldAction(Composite parent) {
    this.parent = parent;
    this.history = new ActionHistory<>();
  }

  @Override
  public boolean execute() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return false;

    // Mutable holder the lambda can set, because a captured local variable must be effectively
    // final.
    AtomicBoolean isChanged = new AtomicBoolean(false);

    ((UiThreadExecutor) parent).runOnUiThread(() -> isChanged.set(addChildField()));

    return isChanged.get();
  }

  private boolean addChildField() {

    MaskingMapping parentMapping = ((TabContext) this.parent).getMappingTree().getSelectedMapping();

    // With no selection the child goes under the root mapping; with no root either, nothing is
    // added and false is returned.
    if (parentMapping == null) {
      parentMapping = ((TabContext) this.parent).getMappingTree().getRootMapping();

      if (parentMapping == null)
        return false;
    }

    Optional<MaskingMapping> newChildMaskingMapping = createChildField(parentMapping);

    if (newChildMaskingMapping.isPresent()) {

      MaskingMapping childMaskingMapping = newChildMaskingMapping.get();
      // Recorded only after a confirmed add, so a cancelled dialog leaves the history untouched.
      history.record(childMaskingMapping);

      ((ItemProvider) this.parent).getItem().getActionLog().add(
          MaskLabels.fieldEntry("Add child field '" + childMaskingMapping.getField().getName() + "'", childMaskingMapping.getParent().getField().getName())
      );

      return true;
    }

    return false;
  }

  @Override
  public void undo() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::undoAddChildField);
  }

  private void undoAddChildField() {

    // An empty history means there is nothing to undo, so the call returns without touching the
    // tree or the log.
    Optional<MaskingMapping> newItem = this.history.takeUndo();

    if (newItem.isEmpty())
      return;

    MaskingMapping childMaskingMapping = newItem.get();

    childMaskingMapping.getParent().removeChild(childMaskingMapping);

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.fieldEntry("Undo: Add child field '" + childMaskingMapping.getField().getName() + "'", childMaskingMapping.getParent().getField().getName())
    );
  }

  @Override
  public void redo() {

    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::redoAddChildField);
  }

  private void redoAddChildField() {

    Optional<MaskingMapping> newItem = this.history.takeRedo();

    if (newItem.isEmpty())
      return;

    MaskingMapping childMaskingMapping = newItem.get();

    // Re-inserts at the position the child reports: the index it had when undo took it out.
    childMaskingMapping.getParent().addChild(
        childMaskingMapping,
        childMaskingMapping.getPosition()
    );

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.fieldEntry( "Redo: Add child field '" + childMaskingMapping.getField().getName() + "'", childMaskingMapping.getParent().getField().getName())
    );
  }

  protected Optional<MaskingMapping> createChildField(MaskingMapping parentMapping) {

    if (parentMapping == null)
      return Optional.empty();

    // The placeholder field has an empty name and UNKNOWN type; the dialog fills it in, and the
    // field is rebuilt below from the dialog's values.
    MaskingMapping childItem = new MaskingMapping(parentMapping, new SchemaField(null, "", ScalarType.UNKNOWN));
    FieldDialog fieldDialog = new FieldDialogBuilder(parent.getShell(), childItem).withMode(FieldDialogMode.ADD_CHILD).build();

    int dialogResponse = fieldDialog.open();

    // Any response other than 0 counts as a cancel: the element is cleared and nothing is inserted
    // or selected.
    if (dialogResponse != 0) {
      childItem.setElement((MaskingElement) null);
      return Optional.empty();
    }

    String fieldName = fieldDialog.getFieldName();
    List formatList = fieldDialog.getFormats();

    // The formats are copied into a LinkedHashSet, which keeps the dialog's order and drops
    // duplicates.
    childItem.setField(new SchemaField(null, fieldName, ScalarType.UNKNOWN))
        .setFormats(new LinkedHashSet(formatList), false)
        .update();

    // The boolean passed is the inverse of the dialog's insert-at-top choice.
    parentMapping.addChild(childItem, !fieldDialog.isInsertAtTop());

    ((TabContext) this.parent).getMappingTree().select(childItem);

    return Optional.of(childItem);
  }

}
