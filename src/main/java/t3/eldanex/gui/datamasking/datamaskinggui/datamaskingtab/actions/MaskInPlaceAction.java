/*
 * Undoable command that points a masking unit's target at its own source collection, so masking
 * writes back over the source; it first refuses views and asks for confirmation to overwrite.
 * execute, undo and redo each pass the data masking feature check, then run their work through the
 * composite's runOnUiThread. A successful execute records a before/after pair of target collection
 * and settings in an ActionHistory. Undo applies the first half of the pair and redo the second,
 * then each reloads the mapping tree and logs an entry. Every path casts the composite to
 * ItemProvider, TabContext or UiThreadExecutor.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.datamasking.datamaskinggui.model.CollectionMask;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ActionHistory;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskLabels;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TabContext;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadExecutor;
import t3.datamasking.MaskingLimitGuard;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * <b>Mask in-place:</b> masks the unit's source collection in place. Not possible for views.
 * <p>
 * <b>Undo action:</b> restores the previous target collection and masking settings.
 * <p>
 * <b>Redo action:</b> reapplies the in-place masking.
 */
public class MaskInPlaceAction implements UndoableAction {

    /**
     * Host widget. It is cast to UiThreadExecutor, ItemProvider and TabContext, so it must
     * implement all three or the casts throw ClassCastException.
     */
    private final Composite composite;

    /**
     * Generated once when the class is initialised, so the id identifies this action type only
     * within a single run.
     */
    public static final UUID instanceId = UUID.randomUUID();

    /**
     * Each entry pairs the state before masking in place (first) with the state right after it
     * (second), and takeUndo and takeRedo hand back the whole pair.
     */
    private final ActionHistory<Pair<CollectionMaskState, CollectionMaskState>> history = new ActionHistory();

    public static MaskInPlaceAction create(Composite composite) {
        return new MaskInPlaceAction(composite);
    }

    private MaskInPlaceAction(Composite composite) {
        this.composite = composite;
    }

    @Override
    public boolean execute() {
        // A failed feature check returns false, which under UndoableAction means nothing is
        // remembered.
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return false;
        }

        // A lambda cannot assign a local variable, so maskInPlace's outcome is carried out through
        // this holder and read as soon as runOnUiThread returns.
        AtomicBoolean result = new AtomicBoolean(true);

        ((UiThreadExecutor)composite).runOnUiThread(() -> result.set(maskInPlace()));
        return result.get();
    }

    @Override
    public void undo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        ((UiThreadExecutor)composite).runOnUiThread(this::undoMask);
    }

    @Override
    public void redo() {
        if (!AppInfo.checkFeature(composite.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        ((UiThreadExecutor)composite).runOnUiThread(this::redoMask);
    }

    /**
     * Masks a collection in place. Ensures the collection name isn't used by an existing view
     *
     * @return True if success, false otherwise
     */
    private boolean maskInPlace() {
        Connection sourceConn = ((ItemProvider)this.composite).getItem().getSourceCollection().getConfig();
        MaskingUnit unit = ((ItemProvider)this.composite).getItem();

        // Views are looked up on the source collection's connection and database, because masking
        // in place writes to the source.
        List<ConnectionEntry> entries = sourceConn.getViews(unit.getSourceCollection().getDatabaseName());
        Shell shell = this.composite.getShell();
        // A view whose name equals the source collection name stops the action with a message
        // before any state changes. A null view list skips this check.
        if (entries != null && entries.stream().map(e -> e.name).anyMatch(s -> s.equals(unit.getSourceCollection().getCollectionName()))) {
            ErrorDialogs.showMessage(shell, "Data Masking", "Masking in-place a view is not possible.");
            return false;
        }

        // Declining the overwrite confirmation also returns false, with the unit untouched and
        // nothing recorded.
        if (!MaskingLimitGuard.confirmInPlaceOverwrite(shell)) {
            return false;
        }

        // Snapshot of the current target, taken before any change. A fresh CollectionMask is built
        // from its config, database and collection names instead of keeping the unit's own object.
        CollectionMaskState pre = new CollectionMaskState();
        pre.collectionMask = CollectionMask.create(unit.getTargetCollection().getConfig(), unit.getTargetCollection().getDatabaseName(), unit.getTargetCollection().getCollectionName());
        pre.undoAction = unit.getSettings().copy();

        // Pointing the target at the source's own config, database and collection name is what
        // makes the masking happen in place.
        unit.setTargetCollection(CollectionMask.create(unit.getSourceCollection().getConfig(), unit.getSourceCollection().getDatabaseName(), unit.getSourceCollection().getCollectionName()));
        // reset runs after the pre copy is taken, so undo can bring back the settings it clears.
        unit.getSettings().reset();

        CollectionMaskState post = new CollectionMaskState();
        post.collectionMask = CollectionMask.create(unit.getTargetCollection().getConfig(), unit.getTargetCollection().getDatabaseName(), unit.getTargetCollection().getCollectionName());
        // Copied too, as undo puts pre back into the live settings.
        post.undoAction = unit.getSettings().copy();

        // Recorded only on this success path, because both earlier false returns leave the history
        // unchanged.
        this.history.record(Pair.create(pre, post));

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.simpleEntry("Mask collection in-place"));

        return true;
    }

    /**
     * Redoes a collection having been masked in-place
     */
    private void redoMask() {
        // An empty Optional means there is nothing to redo, so the method returns without changing
        // or logging anything.
        Optional<Pair<CollectionMaskState, CollectionMaskState>> pair = this.history.takeRedo();
        if (pair.isEmpty()) {
            return;
        }

        // The second half of the pair is the state right after masking in place: the source as
        // target and the reset settings.
        CollectionMaskState post = pair.get().getSecond();

        MaskingUnit unit = ((ItemProvider)this.composite).getItem();

        // The rule is rebuilt from the stored collection mask. The settings copy is put back into
        // the unit's own settings, whose mappings the other commands' history holds.
        unit.setTargetCollection(CollectionMask.create(post.collectionMask.getConfig(), post.collectionMask.getDatabaseName(), post.collectionMask.getCollectionName()));
        // Settings are restored before the tree is reloaded from them, so the tree shows the
        // restored mappings.
        unit.getSettings().restore(post.undoAction);
        ((TabContext) this.composite).getMappingTree().reload(unit.getSettings());

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.simpleEntry("Redo: Mask collection in-place"));
    }

    /**
     * Undoes the collection having been masked in-place
     */
    private void undoMask() {
        // With nothing to undo, the method returns silently.
        Optional<Pair<CollectionMaskState, CollectionMaskState>> pair = this.history.takeUndo();
        if (pair.isEmpty()) {
            return;
        }

        // The first half of the pair holds the earlier target and a copy of the earlier settings.
        CollectionMaskState pre = pair.get().getFirst();

        MaskingUnit unit = ((ItemProvider)this.composite).getItem();

        // A new CollectionMask is built from the snapshot, so the unit never holds the history's
        // object and the pair stays intact for a later redo and undo.
        unit.setTargetCollection(CollectionMask.create(pre.collectionMask.getConfig(), pre.collectionMask.getDatabaseName(), pre.collectionMask.getCollectionName()));
        unit.getSettings().restore(pre.undoAction);
        ((TabContext) this.composite).getMappingTree().reload(unit.getSettings());

        ((ItemProvider)this.composite).getItem().getActionLog().add(MaskLabels.simpleEntry("Undo: Mask collection in-place"));
    }
}
