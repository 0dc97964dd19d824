/*
 * Changes which collection a masking unit writes to, and keeps undo and redo state for each
 * change. execute checks the data-masking feature and runs changeTarget on the UI thread.
 * changeTarget takes the new target from a picker dialog when nothing is selected, or from a
 * single selected collection node otherwise. In both paths the current target and a copy of the
 * unit's settings are saved before applyTarget runs, and saved again after it; that before and
 * after pair goes into the history. undo and redo reapply the saved target, restore the matching
 * settings snapshot, reload the mapping tree and log the step.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.ConnectionSide;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetCollection;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.TargetPickerDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionRoles;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SelectionProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TargetDefinition;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.datamasking.MaskingLimitGuard;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.StatsNode;

/**
 * Changes the target collection for a Data Masking unit.
 */
public class ChangeTargetAction implements UndoableAction {

  /**
   * Created once per class load and shared by all instances of this action.
   */
  public static final UUID instanceId = UUID.randomUUID();

  private final Composite parent;
  /**
   * Each entry holds the state before a change first and the state after it second; undo uses the
   * first, redo the second.
   */
  private final ActionHistory<Pair<TargetUndoState, TargetUndoState>> history;

  public static ChangeTargetAction create(Composite parent) {
    return new ChangeTargetAction(parent);
  }

  private ChangeTargetAction(Composite parent) {
    this.parent = parent;
    this.history = new ActionHistory<>();
  }

  @Override
  public boolean execute() {
    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return false;

    AtomicBoolean isChanged = new AtomicBoolean(true);
    ((UiThreadExecutor) parent).runOnUiThread(() -> isChanged.set(changeTarget()));
    return isChanged.get();
  }

  private boolean changeTarget() {
    List<Object> selection = ((SelectionProvider) this.parent).getSelection();
    // An empty selection means the target is chosen in a picker dialog rather than taken from the
    // tree.
    if (selection.isEmpty()) {
      MaskingUnit unit = ((ItemProvider) this.parent).getItem();
      UUID connectionId = unit.getConnectionRoles().getTargetConnectionId();
      // Without a target connection no target can be picked, so the user is told to set one and
      // nothing changes.
      if (connectionId == null) {
        ErrorDialogs.showError(
            parent.getShell(),
            "No Target Connection Set",
            "The Data Masking unit is missing a valid target connection. Please select a target connection on " +
                "the Overview tab."
        );
        return false;
      }
      // The dialog opens on the unit's current target, and setEditable(false) is called on it
      // before it is shown.
      TargetCollection defaultTarget = TargetCollection.of(
          connectionId,
          unit.getTargetCollection().getDatabaseName(),
          unit.getTargetCollection().getCollectionName()
      );

      TargetPickerDialog targetPickerDialog = new TargetPickerDialog(parent.getShell(), ConnectionSide.TARGET, defaultTarget);
      targetPickerDialog.setEditable(false);

      // Describes the unit's source connection and collection, which the limit guard below
      // compares with the chosen target.
      TargetCollection oldTarget = TargetCollection.of(
          unit.getConnectionRoles().getSourceConnectionId(),
          unit.getSourceCollection().getDatabaseName(),
          unit.getSourceCollection().getCollectionName()
      );

      if (targetPickerDialog.open() != 0)
        return false;

      // The before state is captured only after the dialog is confirmed, and before applyTarget
      // changes the settings.
      TargetUndoState oldState = new TargetUndoState();
      oldState.target = defaultTarget;
      oldState.snapshot = unit.getSettings().copy();

      TargetCollection targetCollection = targetPickerDialog.getSelectedTarget();

      // A null choice or a blocked target returns false before anything changes, so nothing is
      // recorded.
      if (targetCollection == null || MaskingLimitGuard.isBlocked(parent.getShell(), oldTarget, targetCollection))
        return false;

      applyTarget(targetCollection.getLibrary(), targetCollection.getTableName(), targetCollection.getConnectionId());

      // Snapshotted after applyTarget, so it includes the activation change that call made.
      TargetUndoState newState = new TargetUndoState();
      newState.target = targetCollection;
      newState.snapshot = unit.getSettings().copy();

      history.record(Pair.create(oldState, newState));
      ((ItemProvider) this.parent).getItem().getActionLog().add(
          MaskLabels.entry("Changed target collection to: " + targetCollection.getDisplayName())
      );
      return true;
    }

    // With a non-empty selection, exactly one item must be selected; anything else returns false
    // without a message.
    if (selection.size() != 1)
      return false;

    Object selectedObj = selection.get(0);
    // Objects that are not StatsNodes are ignored silently; only StatsNodes that are not
    // CollectionNodes get an error dialog.
    if (!(selectedObj instanceof StatsNode))
      return false;

    if (!(selectedObj instanceof CollectionNode)) {
      ErrorDialogs.showError(
          parent.getShell(),
          "Invalid Data Masking Target",
          "The type of the selected target is not compatible with Data Masking!"
      );
      return false;
    }

    CollectionNode table = (CollectionNode) selectedObj;
    // Read-only collections are rejected without a message.
    if (table.isReadOnly())
      return false;

    MaskingUnit unit = ((ItemProvider) this.parent).getItem();
    ConnectionRoles connRole = unit.getConnectionRoles();
    TargetCollection oldTarget = TargetCollection.of(
        connRole.getSourceConnectionId(),
        unit.getSourceCollection().getDatabaseName(),
        unit.getSourceCollection().getCollectionName()
    );

    TargetCollection targetCollection = TargetCollection.of(
        table.getConnection().getId(),
        table.getLibrary(),
        table.getName()
    );

    UUID connectionId = connRole.getTargetConnectionId();
    if (connectionId == null) {
      ErrorDialogs.showError(
          parent.getShell(),
          "No Target Connection Set",
          "The Data Masking unit is missing a valid target connection. Please select a target connection on " +
              "the Overview tab."
      );
      return false;
    }
    // The chosen collection must live on the unit's configured target connection; a collection
    // from another connection is refused.
    if (!connectionId.equals(targetCollection.getConnectionId())) {
      ErrorDialogs.showError(
          parent.getShell(),
          "Invalid Data Masking Target",
          "[OPERATION NOT SUPPORTED] The selected target collection belongs to a different target connection!"
      );
      return false;
    }

    if (MaskingLimitGuard.isBlocked(parent.getShell(), oldTarget, targetCollection))
      return false;

    TargetUndoState oldState = new TargetUndoState();
    // The old target combines the configured target connection with the unit's current target
    // database and collection names.
    oldState.target = TargetCollection.of(
        connectionId,
        unit.getTargetCollection().getDatabaseName(),
        unit.getTargetCollection().getCollectionName()
    );
    // Copied before applyTarget so undo can restore the settings exactly as they were.
    oldState.snapshot = unit.getSettings().copy();

    applyTarget(targetCollection.getLibrary(), targetCollection.getTableName(), targetCollection.getConnectionId());

    TargetUndoState newState = new TargetUndoState();
    newState.target = targetCollection;
    newState.snapshot = unit.getSettings().copy();

    history.record(Pair.create(oldState, newState));
    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.entry("Changed target collection to: " + targetCollection.getDisplayName())
    );
    return true;
  }

  /**
   * Sets the unit's target, then activates the settings when the unit reports a valid target and
   * deactivates them otherwise.
   */
  private void applyTarget(String library, String tableName, UUID connectionUid) {
    MaskingUnit unit = ((ItemProvider) this.parent).getItem();
    unit.setTarget(new TargetDefinition(library, tableName, connectionUid));

    if (unit.isTargetValid())
      unit.getSettings().activate();
    else
      unit.getSettings().deactivate();
  }

  private void undoChangeTarget() {

    Optional<Pair<TargetUndoState, TargetUndoState>> mState = this.history.takeUndo();
    if (mState.isEmpty())
      return;

    Pair<TargetUndoState, TargetUndoState> state = mState.get();
    // The first of the pair is the state from just before the change.
    TargetUndoState beforeState = state.getFirst();
    TargetCollection restoreTarget = beforeState.target;

    // applyTarget runs before restore, so the snapshot overrides the activation applyTarget
    // chose. Swapping the two would leave the restored settings toggled.
    applyTarget(restoreTarget.getLibrary(), restoreTarget.getTableName(), restoreTarget.getConnectionId());

    MaskingUnit unit = ((ItemProvider) this.parent).getItem();
    // Puts the snapshot back into the unit's own settings, whose mappings the other commands'
    // history holds; the snapshot itself is not changed, so the same history entry can be reused.
    unit.getSettings().restore(beforeState.snapshot);

    ((TabContext) this.parent).getMappingTree().reload(unit.getSettings());

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.entry("Undo: Changed target collection to: " + state.getSecond().target.getDisplayName())
    );
  }

  private void redoChangeTarget() {

    Optional<Pair<TargetUndoState, TargetUndoState>> mState = this.history.takeRedo();
    if (mState.isEmpty())
      return;

    Pair<TargetUndoState, TargetUndoState> state = mState.get();
    // Redo uses the second of the pair, the state right after the change, mirroring undo.
    TargetUndoState afterState = state.getSecond();
    TargetCollection targetCollection = afterState.target;

    // As in undo, the target is set first so the restored snapshot below decides the final
    // activation.
    applyTarget(targetCollection.getLibrary(), targetCollection.getTableName(), targetCollection.getConnectionId());

    MaskingUnit unit = ((ItemProvider) this.parent).getItem();
    unit.getSettings().restore(afterState.snapshot);

    ((TabContext) this.parent).getMappingTree().reload(unit.getSettings());

    ((ItemProvider) this.parent).getItem().getActionLog().add(
        MaskLabels.entry("Redo: Changed target collection to: " + targetCollection.getDisplayName())
    );
  }

  @Override
  public void undo() {
    // undo and redo do nothing when the data-masking feature check fails.
    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::undoChangeTarget);
  }

  @Override
  public void redo() {
    if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING))
      return;

    ((UiThreadExecutor) parent).runOnUiThread(this::redoChangeTarget);
  }

}
