package t3.eldanex.gui.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;

import app.sharing.model.Ownership;
import app.sharing.model.ShareableItem;
import app.sharing.model.SharedFolder;
import t3.sharing.OwnershipCache;

/**
 * Applies drops of shareable items (saved queries and their folders): the items known by id, the
 * placing of copies under their new folders and the telling of what changed.
 */
public final class ShareItemHelper {

    /** The shareable items known by id. */
    public static final Index ownershipIndex = new Index();

    private ShareItemHelper() {
    }

    /**
     * Puts each copy under its folder (an override's folder instead; the root target when one is
     * given), or into the shared folder's top; tells each move and sets whether anything moved.
     */
    public static void apply(Map<ItemCopy, UUID> moves, UUID rootTarget, SharedFolder target, BiConsumer<Pair, Pair> onMove,
            Map<UUID, UUID> overrides, boolean copy, AtomicBoolean changed) {
        moves.forEach((item, parent) -> {
            UUID folder = rootTarget != null ? rootTarget : overrides.getOrDefault(parent, parent);
            UUID old = item.getParentId();
            item.setParentId(folder == null && target != null ? target.getId() : folder);
            ownershipIndex.put(item);
            onMove.accept(Pair.create(item.getId(), old), Pair.create(item.getId(), item.getParentId()));
        });
        changed.set(!moves.isEmpty());
    }

    /** The resource a result stands for, or null for a result that is none. */
    public static Ownership unwrap(Object result) {
        return result instanceof ShareableItem item ? item.getOwnership() : result instanceof Ownership o ? o : null;
    }

    /** The known items inside the folder copy, at any depth. */
    public static List<ShareableItem> collectCopies(OwnershipCopy folder) {
        List<ShareableItem> inside = new ArrayList<>();
        for (ShareableItem item : ownershipIndex.lookup(folder.getId())) {
            inside.add(item);
            if (item instanceof OwnershipCopy sub) {
                inside.addAll(collectCopies(sub));
            }
        }
        return inside;
    }

    /** Tells the sharing listeners which resources changed. */
    public static void persist(List<Ownership> changed) {
        OwnershipCache.INSTANCE.notifyUpdated(changed);
    }

    public static Ownership findItem(UUID id) {
        ItemCopy item = findCopy(id);
        return item == null ? null : item.getOwnership();
    }

    public static ItemCopy findCopy(UUID id) {
        return ownershipIndex.items.get(id);
    }

    /**
     * The known items by id, and by the folder they lie in.
     */
    public static final class Index {

        private final Map<UUID, ItemCopy> items = new ConcurrentHashMap<>();

        public void put(ItemCopy item) {
            items.put(item.getId(), item);
        }

        /** The items that lie in the folder with this id. */
        public Collection<ShareableItem> lookup(UUID folderId) {
            return items.values().stream().filter(item -> Objects.equals(item.getParentId(), folderId))
                    .map(ShareableItem.class::cast).toList();
        }
    }
}
