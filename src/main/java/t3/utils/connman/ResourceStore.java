/*
 * Defines a store of saved items that can be listed, saved and removed by id, and builds default
 * moves and commits on those three calls. applyMove gives each moved item its new parent, saves it
 * through put, and then tells done whether anything was placed. commit removes the replaced items
 * through remove. DataModel reads getItems to show the items as resources led by a top entry, and
 * follows parent links to collect subtrees.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import app.sharing.model.Ownership;

/**
 * A store of saved resources (connections, SQL connections) that the explorer's drag and drop
 * moves and copies items in. Items at the top of the store lie under {@link #ROOT_ID}.
 */
public interface ResourceStore {

    /** The id that stands for the top of a store. */
    UUID ROOT_ID = new UUID(0, 0);

    /** The stored items. */
    List<? extends ProxySource> getItems();

    /** Saves a new or changed item. */
    void put(ProxySource item);

    void remove(UUID id);

    default DataModel getDataModel() {
        return new DataModel(this);
    }

    /**
     * Puts each item under its folder (the folder an override names instead, the top for
     * {@link #ROOT_ID}) and saves it; tells done that the store changed. Answers the items placed.
     */
    default Collection<Ownership> applyMove(UUID target, Map<ProxySource, UUID> moves, Consumer<Boolean> done,
            Map<UUID, UUID> parentOverrides, boolean copy, Object provider) {
        List<Ownership> placed = new ArrayList<>();
        moves.forEach((item, parent) -> {
            // An override maps one parent id to another folder. With overrides holding P→Q, an
            // item headed for P lands in Q; with no entry, the given parent stands.
            UUID folder = parentOverrides.getOrDefault(parent, parent);
            // The top is saved as a null parent id, never as ROOT_ID itself.
            item.setParentId(ROOT_ID.equals(folder) ? null : folder);
            put(item);
            placed.add(new Ownership(item));
        });
        // With an empty moves map this passes false, so no change is reported.
        done.accept(!placed.isEmpty());
        return placed;
    }

    /** Drops the items that copies merged into others replaced. */
    default void commit(List<?> replaced) {
        // Entries that are not ProxySource are skipped; each remaining item costs one remove call
        // by its id.
        replaced.stream().filter(ProxySource.class::isInstance).map(ProxySource.class::cast)
                .forEach(item -> remove(item.getId()));
    }

    /**
     * The items of a store as resources, with the top of the store as a folder of its own.
     */
    class DataModel {

        private final ResourceStore store;

        DataModel(ResourceStore store) {
            this.store = store;
        }

        public List<Ownership> getResources() {
            List<Ownership> resources = new ArrayList<>();
            // The top entry comes first and is present even when the store holds no items.
            resources.add(new Ownership(ROOT_ID, "top"));
            store.getItems().forEach(item -> resources.add(new Ownership(item)));
            return resources;
        }

        /** The items below a folder, at any depth; with itself first when asked. */
        public List<ProxySource> listSubtree(ProxySource folder, boolean withSelf) {
            List<ProxySource> subtree = new ArrayList<>();
            if (withSelf) {
                subtree.add(folder);
            }
            // A child matches when its parent id text equals the folder id's string form. Each
            // child adds itself and then its own subtree, so for F with children A (holding C) and
            // B, withSelf gives F, A, C, B, in store order.
            store.getItems().stream().filter(item -> Objects.equals(item.getParentIdText(), folder.getId().toString()))
                    .forEach(item -> subtree.addAll(listSubtree(item, true)));
            return subtree;
        }

        /** The id of the folder a root of the explorer keeps this store's items in: the top. */
        public UUID get(Object root) {
            return ROOT_ID;
        }
    }
}
