/*
 * Gives no context at all: findContext always returns an empty Optional, and the private
 * constructor means no ItemType is ever made.
 */
package t3.eldanex.gui.ssh.model.types;

import java.util.Optional;

/**
 * The SSH profiles' context. SSH profiles are not part of this build yet: there is no profile
 * store, so no context is found and the preferences leave the SSH page out.
 */
public final class ItemType {

    private ItemType() {
    }

    public static Optional<ItemType> findContext() {
        return Optional.empty();
    }
}
