package t3.eldanex.gui.chatGPT.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.mcp.targets.ConnectionRegistry;
import t3.mcp.targets.McpTarget;
import t3.utils.swt.DisplayUtils;

/**
 * Holds the items the user has chosen for the AI Helper prompt: the attached
 * items list ({@link #items}, capped at {@link #MAX_ITEMS}) and a single
 * active item.
 * <p>
 * Every mutation is reported through a {@link Consumer} so observers can
 * refresh. Tabs removed via {@link #removeItem(ContextItem)} are remembered and
 * can only become the active item again through
 * {@link SelectionSource#EXPLICIT_USER_SELECTION}; all other items can always
 * become the active item.
 * <p>
 * Note: this class is not thread-safe.
 */
public class ContextSelection {

    /** Maximum number of distinct items the attached list may hold. */
    public static final int MAX_ITEMS = 10;
    /**
     * A refresh runs at most 20 rebind passes, 250 ms apart: 19 × 250 = 4750 ms of waiting before
     * the last pass prunes tabs that are still unresolved.
     */
    private static final int MAX_REBIND_RETRIES = 20;
    private static final int REBIND_DELAY_MS = 250;

    private final List<ContextItem> items = new ArrayList<>();
    /**
     * Ids of tabs removed through removeItem. Passive workspace tracking may not make such a tab
     * active again. Only tab items with a non-null id are ever stored here.
     */
    private final Set<UUID> tabIds = new HashSet<>();
    private ContextItem activeItem;

    private final PickerHost host;
    /**
     * addItem passes the added item to this callback. Every other mutation passes null, so
     * observers cannot tell which change happened.
     */
    private final Consumer onChange;

    /**
     * Creates a new, empty selection bound to {@code host} that fires
     * {@code onChange} on every mutation.
     *
     * @param host     the picker host used for UI-dispose checks and timer scheduling
     * @param onChange callback invoked with the added item, or {@code null} for
     *                 all other changes; must not be {@code null}
     */
    public ContextSelection(PickerHost host, Consumer onChange) {
        this.host = host;
        this.onChange = onChange;
    }

    /**
     * Deprecated alias of {@link #getAttachedItemsSnapshot()}.
     */
    @Deprecated
    public List<ContextItem> getAttachedItems() {

        return getAttachedItemsSnapshot();
    }

    /**
     * Returns an unmodifiable, freshly built list combining the active item (if
     * present) followed by all attached items, de-duplicated by id. Use
     * {@link #getAttachedItemsSnapshot()} when only the explicit attached list is
     * needed.
     *
     * @return unmodifiable visible list
     */
    public List<ContextItem> getVisibleItems() {

        // The active item comes first and later entries with the same id are hidden. Example:
        // active A and attached [B, A, C] give [A, B, C].
        return Collections.unmodifiableList(buildVisibleList());
    }

    /**
     * Returns an unmodifiable copy of the attached items in their stored order.
     * The active item is intentionally excluded — use {@link #getActiveItem()}
     * for it.
     *
     * @return unmodifiable snapshot of attached items
     */
    public List<ContextItem> getAttachedItemsSnapshot() {

        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /**
     * Returns the current active item, if any.
     *
     * @return optional active item
     */
    public Optional<ContextItem> getActiveItem() {

        return Optional.ofNullable(activeItem);
    }

    /**
     * Returns whether the attached list has reached {@link #MAX_ITEMS}. The
     * active item does not count toward the cap.
     *
     * @return true if no more attached items may be added
     */
    public boolean isFull() {
        // The active item is not counted, so up to MAX_ITEMS + 1 entries can be visible.
        return attachedCount() >= MAX_ITEMS;
    }

    /**
     * Deprecated alias of {@link #isAttachedEmpty()}.
     */
    @Deprecated
    public boolean isEmpty() {

        return isAttachedEmpty();
    }

    /**
     * Returns whether the attached list is empty. Does not consider the active
     * item — see {@link #hasNoVisibleItems()} for that.
     *
     * @return true if no attached items exist
     */
    public boolean isAttachedEmpty() {
        return attachedCount() == 0;
    }

    /**
     * Returns whether both the attached list and the active item are absent.
     *
     * @return true if there is nothing visible to render
     */
    public boolean hasNoVisibleItems() {

        return visibleCount() == 0;
    }

    /**
     * Deprecated alias of {@link #attachedCount()}.
     */
    @Deprecated
    public int size() {
        return attachedCount();
    }

    /**
     * Returns the number of attached items (excludes the active item).
     *
     * @return attached item count
     */
    public int attachedCount() {
        return items.size();
    }

    /**
     * Returns the number of visible items after combining the active item with
     * the attached list and removing id duplicates.
     *
     * @return visible item count
     */
    public int visibleCount() {
        return buildVisibleList().size();
    }

    /**
     * Deprecated alias of {@link #matchesAnyItem(ContextItem)}.
     *
     * @param item candidate item
     * @return true if the item matches the active item or any attached item
     */
    @Deprecated
    public boolean containsItemLegacy(ContextItem item) {

        return matchesAnyItem(item);
    }

    /**
     * Returns whether the given item appears in the attached list (active item is
     * not considered).
     *
     * @param item item to look up
     * @return true if present in the attached list
     */
    public boolean isAttached(ContextItem item) {

        // This check uses equals() only. matchesAnyItem also matches on id, so the two can
        // disagree for an item that has the same id but different fields.
        return item != null && items.contains(item);
    }

    /**
     * Returns whether the given item matches the active item or any attached item,
     * using id-based and equality fallback matching.
     *
     * @param item candidate item
     * @return true if any of them match
     */
    public boolean matchesAnyItem(ContextItem item) {

        // sameItem dereferences its second argument, so a null candidate must be rejected here.
        if (item == null) {
            return false;
        }

        if (sameItem(activeItem, item)) {
            return true;
        }

        for (ContextItem candidate : items) {

            if (sameItem(candidate, item)) {
                return true;
            }
        }

        return false;
    }

    private boolean sameItem(ContextItem item, ContextItem other) {

        if (item == null) {
            return false;
        }

        // The id is checked first. Two items with equal ids match even if their other fields
        // differ, and two items that both lack an id also match.
        return Objects.equals(item.getId(), other.getId()) || Objects.equals(item, other);
    }

    /**
     * Deprecated alias of {@link #addItem(ContextItem)}.
     *
     * @param item item to append
     * @return true if added
     */
    @Deprecated
    public boolean addItemLegacy(ContextItem item) {

        return addItem(item);
    }

    /**
     * Appends an item to the attached list if it is non-null, not already present,
     * and the cap has not been reached. Fires the change callback on success and
     * forgets any prior tab-id remembrance for the item.
     *
     * @param item item to append
     * @return true if the item was added
     */
    public boolean addItem(ContextItem item) {

        // Duplicates are found with equals(), not by id. An item with a known id but changed
        // fields is therefore appended as a new entry.
        if (!canAddItem(item)) {
            return false;
        }

        items.add(item);
        // Attaching a previously removed tab lifts its suppression, so workspace tracking may
        // select it again.
        forgetTabId(item);
        // Only this path passes the item itself to the callback.
        onChange.accept(item);
        return true;
    }

    private boolean canAddItem(ContextItem item) {

        if (null == item) {
            return false;
        }

        if (items.contains(item)) {
            return false;
        }

        return attachedCount() < MAX_ITEMS;
    }

    /**
     * Deprecated alias of {@link #removeItem(ContextItem)}.
     *
     * @param item item to remove
     * @return true if removed
     */
    @Deprecated
    public boolean removeItemLegacy(ContextItem item) {

        return removeItem(item);
    }

    /**
     * Removes an item from the attached list if present, fires the change callback
     * on success, and remembers the tab id so a later workspace-tracking selection
     * of the same tab stays suppressed until explicit re-selection.
     *
     * @param item item to remove
     * @return true if removed
     */
    public boolean removeItem(ContextItem item) {

        if (null == item) {
            return false;
        }

        // List.remove relies on equals() and removes only the first equal entry.
        boolean removed = items.remove(item);

        if (removed) {

            // The tab id is remembered so that setActiveTarget, which uses workspace tracking,
            // will not make this tab active again until the user selects it explicitly.
            rememberTabId(item);
            onChange.accept(null);
        }

        return removed;
    }

    /**
     * Deprecated alias of {@link #clearAll()}.
     */
    @Deprecated
    public void clearLegacy() {

        clearAll();
    }

    /**
     * Removes every attached item but preserves the active item. Memory for tab
     * suppression is also reset so that workspace-tracking selections of
     * previously-removed tabs are allowed again.
     */
    public void clearAll() {

        // With nothing attached, suppression memory is still cleared, but no callback fires
        // because nothing visible changed.
        if (attachedCount() == 0) {

            tabIds.clear();
            return;
        }

        items.clear();
        tabIds.clear();
        onChange.accept(null);
    }

    /**
     * Deprecated alias of {@link #setItems(List)}.
     *
     * @param list replacement items list
     * @return true if the state changed
     */
    @Deprecated
    public boolean setItemsLegacy(List<ContextItem> list) {

        return setItems(list);
    }

    /**
     * Replaces the attached list with the given items (de-duplicated by equality
     * and capped at {@link #MAX_ITEMS}). The active item is left untouched. No-op
     * when the resulting list equals the current one. Fires the change callback
     * on success.
     *
     * @param list replacement items list; {@code null} is treated as empty
     * @return true if the state changed
     */
    public boolean setItems(List<ContextItem> list) {

        // limitDistinct drops nulls and duplicates and caps the result, so a null list clears the
        // attached items.
        List<ContextItem> limited = limitDistinct(list);

        // The comparison is element by element in order, so the same items in a new order count as
        // a change. On a no-op, suppression memory is kept.
        if (getAttachedItemsSnapshot().equals(limited)) {
            return false;
        }

        items.clear();
        // A wholesale replacement forgets every suppressed tab, even those not in the new list.
        tabIds.clear();

        for (ContextItem item : limited) {

            if (items.contains(item)) {
                continue;
            }

            items.add(item);
        }

        onChange.accept(null);
        return true;
    }

    /**
     * Replaces both the attached list and the active item. The active item is
     * stored only when it is a non-null {@link ItemType#TAB}; otherwise the active
     * item is cleared. Fires the change callback once when anything differs from
     * the current state.
     *
     * @param list replacement attached items; {@code null} is treated as empty
     * @param item replacement active item, or {@code null} to clear
     * @return true if either the list or the active item changed
     */
    public boolean setItemsWithActive(List<ContextItem> list, ContextItem item) {

        List<ContextItem> limited = limitDistinct(list);
        // Any non-tab active item becomes null. Passing one therefore clears the current active
        // item rather than keeping it.
        ContextItem resolved = sanitizeActive(item);

        // This compares the list in order. If the list is unchanged but the active item differs,
        // the list is still rebuilt and suppression memory is still cleared.
        boolean itemsDiff = !items.equals(limited);
        boolean activeDiff = !Objects.equals(activeItem, resolved);

        if (!itemsDiff && !activeDiff) {
            return false;
        }

        items.clear();
        tabIds.clear();
        activeItem = resolved;

        for (ContextItem candidate : limited) {

            if (items.contains(candidate)) {
                continue;
            }

            items.add(candidate);
        }

        onChange.accept(null);
        return true;
    }

    /**
     * Returns the item when it is non-null and a {@link ItemType#TAB}, otherwise
     * {@code null}.
     *
     * @param item candidate, may be {@code null}
     * @return the item if it is a tab, else {@code null}
     */
    private ContextItem sanitizeActive(ContextItem item) {

        if (item == null) {
            return null;
        }

        if (item.getType() != ItemType.TAB) {
            return null;
        }

        return item;
    }

    /**
     * Returns a list of the input that drops null entries and duplicates
     * (preserving first-seen order) and truncates at {@link #MAX_ITEMS}.
     *
     * @param list source list, may be {@code null} or empty
     * @return a list value with the same ordering but bounded size
     */
    private static List<ContextItem> limitDistinct(List<ContextItem> list) {

        // An immutable empty list is returned here; callers only read it.
        if (null == list || list.isEmpty()) {
            return List.of();
        }

        List<ContextItem> limited = new ArrayList<>();
        Set<ContextItem> seen = new LinkedHashSet<>();

        for (ContextItem item : list) {

            if (null == item) {
                continue;
            }

            // Duplicates are skipped before the cap is checked, so repeats do not use up slots.
            // Example: [a, a, b] gives [a, b], and 15 distinct items give the first 10.
            if (seen.contains(item)) {
                continue;
            }

            if (limited.size() >= MAX_ITEMS) {
                break;
            }

            seen.add(item);
            limited.add(item);
        }

        return limited;
    }

    /**
     * Deprecated alias of {@link #getVisibleTabs()}.
     *
     * @return visible items included in the prompt
     */
    @Deprecated
    public List<ContextItem> getVisibleItemsLegacy() {

        return getVisibleTabs();
    }

    /**
     * Returns the attached items whose {@link ContextItem#isIncludedInPrompt()}
     * flag is set.
     *
     * @return list of attached items included in the prompt
     */
    public List<ContextItem> getAttachedTabs() {

        // This filters every item type on the prompt-inclusion flag, not only tabs.
        return getAttachedItemsSnapshot().stream().filter(ContextItem::isIncludedInPrompt).toList();
    }

    /**
     * Returns the visible items that are currently included in the prompt;
     * counterpart to {@link #getAttachedTabs()} but operating on the combined
     * visible list (active item plus attached items).
     *
     * @return list of visible items included in the prompt
     */
    public List<ContextItem> getVisibleTabs() {

        return getVisibleItems().stream().filter(ContextItem::isIncludedInPrompt).toList();
    }

    /**
     * Projects the active item into a {@link McpTarget}, or {@code null} when no
     * active item is set.
     *
     * @return active target, or {@code null}
     */
    public McpTarget getActiveMcpTarget() {

        // A new McpTarget is built from the item's fields on each call.
        return getActiveItem().map(ContextSelection::toMcpTarget).orElse(null);
    }

    /**
     * Sets the active target like {@link #setActiveTarget(McpTarget)}, ignoring
     * the result.
     *
     * @param target new active target, or {@code null} to clear
     */
    public void setActiveTargetLegacy(McpTarget target) {

        setActiveTarget(target);
    }

    /**
     * Sets the active item from the given target using
     * {@link SelectionSource#WORKSPACE_TRACKING} semantics: passive workspace
     * tracking suppresses tabs that have previously been removed (see
     * {@link #removeItem(ContextItem)}) but otherwise behaves like an explicit
     * selection.
     *
     * @param target new active target, or {@code null} to clear the active item
     * @return true if the active item changed
     */
    public boolean setActiveTarget(McpTarget target) {

        // Passive tracking is the default. A suppressed tab is ignored here and the method returns
        // false.
        return setActiveTargetWithSource(target, SelectionSource.WORKSPACE_TRACKING);
    }

    /**
     * Sets the active item from the given target with the stated selection source.
     * Tab items whose id is currently remembered (after removal) require
     * {@link SelectionSource#EXPLICIT_USER_SELECTION}. Other items always become
     * active. Fires the change callback whenever the active item changes.
     *
     * @param target new active target, or {@code null} to clear
     * @param source origin of the selection; controls suppression policy
     * @return true if the active item changed
     */
    public boolean setActiveTargetWithSource(McpTarget target, SelectionSource source) {

        if (null == target) {
            return clearActive();
        }

        ContextItem item = ContextItem.fromTarget(target);

        // Only ids are compared, so a target with the active id but a new name or binding is
        // ignored here; updateItem applies such changes. Two items without ids also count as the
        // same.
        if (isActiveSameTab(item)) {
            return false;
        }

        // A tab dismissed via removeItem is suppressed from passive re-selection
        // until the user explicitly selects it.
        if (isTabTracked(item)) {

            // Suppression is checked before the active item is touched, so a rejected selection
            // leaves state and callbacks unchanged.
            if (!isExplicitlySelected(item, source)) {
                return false;
            }

            // An explicit pick ends suppression, so later passive tracking of this tab works
            // again.
            forgetTabId(item);
        }

        activeItem = item;
        onChange.accept(null);
        return true;
    }

    // Only an explicit user selection may clear a suppressed tab's remembered
    // status; passive workspace tracking cannot re-auto-select a removed tab.
    private boolean isExplicitlySelected(ContextItem item, SelectionSource source) {

        if (!isTabTracked(item)) {
            return false;
        }

        // A null source gets the stricter policy and cannot lift suppression.
        SelectionSource resolved = (source != null) ? source : SelectionSource.WORKSPACE_TRACKING;

        // This switch expression has no default. A new SelectionSource constant will not compile
        // until it is handled here.
        return switch (resolved) {
        case EXPLICIT_USER_SELECTION -> true;
        case WORKSPACE_TRACKING -> false;
        };
    }

    // "Tracked" here means the tab id is currently remembered (suppressed). Both
    // fresh ids and ids cleared via forgetTabId() return false.
    private boolean isTabTracked(ContextItem item) {
        return isTabWithUuid(item) && tabIds.contains(item.getId());
    }

    /**
     * Clears the active item and fires the change callback. The attached list is
     * left untouched.
     *
     * @return true if there was an active item to clear (i.e. anything changed)
     */
    public boolean clearActive() {

        if (null == activeItem) {
            return false;
        }

        activeItem = null;
        onChange.accept(null);
        return true;
    }

    /**
     * Returns whether the given item is included in the prompt (delegates to the
     * item's own inclusion flag; attach state is irrelevant).
     *
     * @param item candidate, may be {@code null}
     * @return true if {@code item} is non-null and {@code isIncludedInPrompt}
     */
    public boolean isIncludedInPrompt(ContextItem item) {

        return item != null && item.isIncludedInPrompt();
    }

    /** Whether the target carries a non-blank connection URI. */
    public boolean hasConnectionId(McpTarget target) {

        // This checks the connection URI, not connectionId().
        return target != null && StringUtils.isNotBlank(target.getConnectionUri());
    }

    /**
     * Removes all attached items whose {@code connectionId} equals the given id
     * and clears the active item if it points at the same connection. Returns
     * {@code false} without firing the callback when nothing was removed.
     *
     * @param id connection id to remove; ignored when {@code null}
     * @return true if any state changed
     */
    public boolean removeConnection(UUID id) {

        if (null == id) {
            return false;
        }

        // UUID.toString() yields lowercase hex and StringUtils.equals is case-sensitive, so
        // connectionId() must hold the same lowercase form to match.
        String uri = id.toString();
        // Both steps run before the check, so either one alone leads to exactly one callback.
        boolean cleared = clearActiveConnection(uri);
        // Attached items of every type are removed, not only tabs.
        boolean removed = items.removeIf(item -> StringUtils.equals(item.connectionId(), uri));

        if (removed || cleared) {
            onChange.accept(null);
        }

        return removed || cleared;
    }

    private boolean clearActiveConnection(String uri) {

        if (null == activeItem) {
            return false;
        }

        if (StringUtils.equals(activeItem.connectionId(), uri)) {

            activeItem = null;
            return true;
        }

        return false;
    }

    /**
     * Removes the given tab id from both the attached list and the active item
     * (whichever holds it) and forgets it for tab-suppression purposes. Fires the
     * change callback only when this call actually changed state. No-op when the
     * host UI is already disposed.
     *
     * @param id tab id to remove
     */
    public void removeTab(UUID id) {

        // Once the host is disposed, suppression memory and the active item are also left
        // untouched.
        if (isHostDisposed()) {
            return;
        }

        // forgetTab always clears suppression for the id. It clears the active item by id whatever
        // its type, while the removeIf below drops only tabs.
        boolean removed = forgetTab(id);
        // removeIf is on the left of || so it runs even when forgetTab already reported a change.
        removed = items.removeIf(item -> isTabWithId(item, id)) || removed;

        if (removed) {
            onChange.accept(null);
        }
    }

    /**
     * Replaces the active and/or attached entry whose id matches the target id in
     * place, preserving the slot but swapping in a fresh binding. Returns
     * {@code false} when the input is invalid or no slot referenced this id.
     *
     * @param target rebound target snapshot
     * @return true if at least one slot was replaced
     */
    public boolean updateItem(McpTarget target) {

        // A target without an id could never match a slot, so it is rejected before building an
        // item.
        if (target == null || target.getId() == null) {
            return false;
        }

        UUID uuid = target.getId();
        // The same new item instance is placed into every matching slot.
        ContextItem item = ContextItem.fromTarget(target);
        boolean activeChanged = rebindActive(uuid, item);
        boolean attachedChanged = rebindAttached(uuid, item);

        if (activeChanged || attachedChanged) {
            onChange.accept(null);
        }

        return activeChanged || attachedChanged;
    }

    private boolean rebindActive(UUID uuid, ContextItem item) {

        if (!isTabWithId(activeItem, uuid)) {
            return false;
        }

        // If the binding is unchanged there is no write and no callback.
        if (isSameBinding(activeItem, item)) {
            return false;
        }

        activeItem = item;
        return true;
    }

    private boolean rebindAttached(UUID uuid, ContextItem item) {

        boolean changed = false;

        for (int i = 0; i < items.size(); i++) {

            ContextItem current = items.get(i);

            if (!isTabWithId(current, uuid)) {
                continue;
            }

            if (isSameBinding(current, item)) {
                continue;
            }

            // Every matching slot is replaced, not just the first. Attached entries are distinct
            // only by equals(), so one id can appear in several.
            items.set(i, item);
            changed = true;
        }

        return changed;
    }

    private boolean forgetTab(UUID uuid) {

        // The id is forgotten even when no active item matches it.
        tabIds.remove(uuid);

        if (null == activeItem) {
            return false;
        }

        // Only the id is compared; the item type is not checked here.
        if (!Objects.equals(activeItem.getId(), uuid)) {
            return false;
        }

        activeItem = null;
        return true;
    }

    private static boolean isTabWithId(ContextItem item, UUID uuid) {

        return item != null && item.getType() == ItemType.TAB && Objects.equals(item.getId(), uuid);
    }

    // Returns true only when the two items represent the same binding, so that
    // rebinding an unchanged target is a no-op (no set(), no onChange).
    // displayName is included, so a rename triggers a rebind.
    private static boolean isSameBinding(ContextItem item, ContextItem other) {

        if (item == other) {
            return true;
        }

        if (item == null || other == null) {
            return false;
        }

        return sameTabKey(item, other) && sameConnection(item, other) && sameLocation(item, other) && sameDisplayName(item, other);
    }

    private static boolean sameTabKey(ContextItem item, ContextItem other) {

        return item.getType() == other.getType() && Objects.equals(item.getId(), other.getId());
    }

    private static boolean sameConnection(ContextItem item, ContextItem other) {

        return Objects.equals(item.connectionId(), other.connectionId()) && Objects.equals(item.getScope(), other.getScope()) && item.isReadOnly() == other.isReadOnly();
    }

    private static boolean sameLocation(ContextItem item, ContextItem other) {

        return Objects.equals(item.getDatabaseName(), other.getDatabaseName()) && Objects.equals(item.getConnectionUri(), other.getConnectionUri())
                && item.getKind() == other.getKind();
    }

    private static boolean sameDisplayName(ContextItem item, ContextItem other) {

        return Objects.equals(item.displayName(), other.displayName());
    }

    // A null id is never remembered: forgetTabId/rememberTabId ignore it.
    private static boolean isTabWithUuid(ContextItem item) {

        return item != null && item.getType() == ItemType.TAB && item.getId() != null;
    }

    private void forgetTabId(ContextItem item) {

        if (!isTabWithUuid(item)) {
            return;
        }

        tabIds.remove(item.getId());
    }

    private void rememberTabId(ContextItem item) {

        if (!isTabWithUuid(item)) {
            return;
        }

        tabIds.add(item.getId());
    }

    private boolean isHostDisposed() {

        // A disposed parent also counts, so work stops as soon as either widget is gone.
        return DisplayUtils.isDisposed(host) || DisplayUtils.isDisposed(host.getParent());
    }

    /**
     * Public hook for callers that want to force a rebind pass on the currently
     * stored tabs. No-op when there are no tab items in the selection. Equivalent
     * to {@link #refreshIf(BooleanSupplier) refreshIf(() -> true)}.
     */
    public void refresh() {

        refreshIf(() -> true);
    }

    /**
     * Like {@link #refresh()} but gated by a supplier that is re-checked at each
     * retry point.
     */
    public void refreshIf(BooleanSupplier supplier) {

        // Without any tabs there is nothing to rebind, so the registry is not read and no timer is
        // scheduled.
        if (!hasTabItems()) {
            return;
        }

        retryRebind(MAX_REBIND_RETRIES, supplier);
    }

    private boolean hasTabItems() {

        if (activeItem != null && activeItem.getType() == ItemType.TAB) {
            return true;
        }

        return items.stream().anyMatch(item -> item.getType() == ItemType.TAB);
    }

    private void retryRebind(int retriesLeft, BooleanSupplier supplier) {

        // Only the host is checked here, not its parent. A timer that fires after the host is
        // disposed ends the retries.
        if (DisplayUtils.isDisposed(host)) {
            return;
        }

        // A null supplier counts as always true. A false result stops the chain without pruning.
        if (supplier != null && !supplier.getAsBoolean()) {
            return;
        }

        // Changes from a pass fire at most one callback.
        if (resolveRebind(computeRebindResult(), retriesLeft, supplier)) {
            onChange.accept(null);
        }
    }

    private boolean resolveRebind(RebindResult result, int retriesLeft, BooleanSupplier supplier) {

        // Once everything resolves, no further retry is scheduled.
        if (!result.unresolved()) {
            return result.changed();
        }

        if (retriesLeft > 1) {

            // Changes made in this pass are reported now, not held back until the retries finish.
            scheduleRetry(retriesLeft, supplier);
            return result.changed();
        }

        // Still unresolved once retries are exhausted: prune stale tabs.
        return result.changed() || pruneUnresolved();
    }

    private boolean pruneUnresolved() {

        // pruneStale reads the registry again instead of reusing this pass's snapshot.
        int pruned = pruneStale();

        if (pruned <= 0) {
            return false;
        }

        Logger.info("Pruned {} unresolved AI Helper attached tab selection(s) after rebind retries exhausted.", pruned);
        return true;
    }

    // Single-snapshot rebind pass. Returns whether state changed and whether any
    // tab was still unresolved (driving retries and eventual pruning); the caller
    // decides when to prune exhausted unresolved tabs.
    private RebindResult computeRebindResult() {

        List<McpTarget> targets = ConnectionRegistry.getInstance().getTargets();
        Set<UUID> ids = collectIds(targets);
        // This is a copy, so claiming targets below never changes the registry's list.
        List<McpTarget> unmatched = new ArrayList<>(targets);
        // Targets still owned by a live tab are taken out, so a stale tab cannot rebind onto a
        // target that another entry already holds.
        removeKnownTabs(unmatched, ids);

        // The active item is resolved first and gets first pick. Each matched target is removed,
        // so two stale entries never bind to the same target.
        RebindResult active = resolveActive(ids, unmatched);
        RebindResult attached = resolveAttached(ids, unmatched);
        return new RebindResult(active.changed() || attached.changed(), active.unresolved() || attached.unresolved());
    }

    private RebindResult resolveActive(Set<UUID> ids, List<McpTarget> targets) {

        if (!isActiveStale(ids)) {
            return new RebindResult(false, false);
        }

        Optional<McpTarget> match = findMatching(activeItem, targets);

        if (match.isEmpty()) {
            return new RebindResult(false, true);
        }

        boolean changed = applyActive(activeItem, match.get());
        // This claims the matched target so that attached items cannot reuse it.
        removeById(targets, match.get().getId());
        return new RebindResult(changed, false);
    }

    private RebindResult resolveAttached(Set<UUID> ids, List<McpTarget> targets) {

        boolean changed = false;
        boolean unresolved = false;

        for (int i = 0; i < items.size(); i++) {

            ContextItem item = items.get(i);

            // Non-tabs and tabs whose id is still registered need no rebinding.
            if (item.getType() != ItemType.TAB || isTabInSet(item, ids)) {
                continue;
            }

            Optional<McpTarget> match = findMatching(item, targets);

            if (match.isEmpty()) {

                unresolved = true;
                continue;
            }

            // replaceAt is on the left of || so the replacement happens even after an earlier
            // change.
            changed = replaceAt(i, item, match.get()) || changed;
            removeById(targets, match.get().getId());
        }

        return new RebindResult(changed, unresolved);
    }

    private boolean applyActive(ContextItem item, McpTarget target) {

        ContextItem resolved = ContextItem.fromTarget(target);

        // An equal rebuilt item causes no write and does not count as a change.
        if (Objects.equals(item, resolved)) {
            return false;
        }

        activeItem = resolved;
        return true;
    }

    private boolean replaceAt(int index, ContextItem item, McpTarget target) {

        ContextItem resolved = ContextItem.fromTarget(target);

        if (Objects.equals(item, resolved)) {
            return false;
        }

        items.set(index, resolved);
        return true;
    }

    private int pruneStale() {

        Set<UUID> ids = collectIds(ConnectionRegistry.getInstance().getTargets());
        int pruned = 0;

        // A stale active tab counts as one pruned item.
        if (isActiveStale(ids)) {

            activeItem = null;
            pruned++;
        }

        int size = items.size();

        items.removeIf(item -> {
            if (item.getType() != ItemType.TAB) {
                return false;
            }
            return !isTabInSet(item, ids);
        });

        // Example: a stale active tab plus 2 stale of 5 attached items gives 1 + (5 − 3) = 3.
        return pruned + (size - items.size());
    }

    private boolean isActiveStale(Set<UUID> ids) {
        return activeItem != null && activeItem.getType() == ItemType.TAB && !isTabInSet(activeItem, ids);
    }

    private void removeKnownTabs(List<McpTarget> targets, Set<UUID> ids) {

        if (isTabInSet(activeItem, ids)) {
            removeById(targets, activeItem.getId());
        }

        for (ContextItem item : items) {

            if (!isTabInSet(item, ids)) {
                continue;
            }

            removeById(targets, item.getId());
        }
    }

    private static void removeById(List<McpTarget> targets, UUID id) {

        // Only the first target with this id is removed.
        for (int i = 0; i < targets.size(); i++) {

            if (Objects.equals(targets.get(i).getId(), id)) {

                targets.remove(i);
                return;
            }
        }
    }

    private static boolean isTabInSet(ContextItem item, Set<UUID> ids) {

        if (null == item || item.getType() != ItemType.TAB) {
            return false;
        }

        // A null tab id counts as live only if some target also has a null id.
        return ids.contains(item.getId());
    }

    private static Set<UUID> collectIds(List<McpTarget> targets) {

        Set<UUID> ids = new HashSet<>();

        for (McpTarget target : targets) {
            ids.add(target.getId());
        }

        return ids;
    }

    // Self-rescheduling timer: each pass decrements retriesLeft and re-fires
    // itself until the rebind resolves, the supplier returns false, or the
    // remaining count reaches 1 (that last pass prunes unresolved tabs).
    private void scheduleRetry(int retriesLeft, BooleanSupplier supplier) {

        if (retriesLeft <= 1) {
            return;
        }

        // Display.timerExec runs the retry on the UI thread, which this non-thread-safe class
        // depends on.
        Display display = host.getDisplay();

        if (null == display || display.isDisposed()) {
            return;
        }

        // The lowered count is captured, and each retry reads the registry again.
        display.timerExec(REBIND_DELAY_MS, () -> retryRebind(retriesLeft - 1, supplier));
    }

    // Matching heuristic: prefer an exact displayName hit; otherwise fall back to
    // the first structural match. This biases re-binding toward a stable label
    // when the same kind/connection is matched by multiple targets.
    private Optional<McpTarget> findMatching(ContextItem item, List<McpTarget> targets) {

        List<McpTarget> matches = targets.stream().filter(target -> matchesBinding(item, target)).toList();

        if (matches.isEmpty()) {
            return Optional.empty();
        }

        return matches.stream()
                .filter(target -> StringUtils.equals(target.getDisplayName(), item.displayName()))
                .findFirst()
                .or(() -> Optional.of(matches.get(0)));
    }

    // Structural binding match (kind + connection id + database + URI). Does
    // not compare ids.
    private boolean matchesBinding(ContextItem item, McpTarget target) {

        if (null == item || null == target) {
            return false;
        }

        return item.getKind() == target.getKind() && StringUtils.equals(item.connectionId(), target.connectionId())
                && StringUtils.equals(item.getDatabaseName(), target.getDatabaseName()) && StringUtils.equals(item.getConnectionUri(), target.getConnectionUri());
    }

    /** Alias for {@link #clearActive()}. */
    public void clearSelection() {

        clearActive();
    }

    private boolean isActiveSameTab(ContextItem item) {

        // Only ids are compared; an active item and a candidate that both lack an id count as the
        // same tab.
        return activeItem != null && Objects.equals(activeItem.getId(), item.getId());
    }

    private List<ContextItem> buildVisibleList() {

        // The extra slot leaves room for the active item.
        List<ContextItem> list = new ArrayList<>(items.size() + 1);
        Set<UUID> seen = new LinkedHashSet<>();

        if (activeItem != null) {

            list.add(activeItem);
            // Recording the active id first hides any attached entry that has the same id.
            seen.add(activeItem.getId());
        }

        for (ContextItem item : items) {

            if (seen.add(item.getId())) {
                list.add(item);
            }
        }

        return list;
    }

    private static McpTarget toMcpTarget(ContextItem item) {

        // The arguments follow the McpTarget constructor order: id, name, kind, read-only flag,
        // connection id, scope, database, URI.
        return new McpTarget(item.getId(), item.displayName(), item.getKind(), item.isReadOnly(), item.connectionId(), item.getScope(), item.getDatabaseName(),
                item.getConnectionUri());
    }
}
