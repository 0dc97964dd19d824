/*
 * Names the three entry kinds and hands out random shared ids. A single IdSource judges ids by
 * UUID version.
 */
package t3.eldanex.gui.bookmarks;

import java.util.UUID;

/**
 * The kinds of bookmark entries, and where their shared ids come from.
 */
public enum EntryKind {
    QUERY,
    SQL,
    SCRIPT;

    /** Checks the shared ids read from a settings file. */
    public static final IdSource ID_SOURCE = new IdSource();

    /** A fresh shared id. */
    public static UUID newId() {
        // Random UUIDs are version 4, so every new id passes isValid.
        return UUID.randomUUID();
    }

    /**
     * Shared ids are random (version 4) UUIDs; any other id is of an older format.
     */
    public static final class IdSource {

        /**
         * Private, so ID_SOURCE is the only instance.
         */
        private IdSource() {
        }

        public boolean isValid(UUID id) {
            // Any UUID whose version field is not 4 is rejected.
            return id.version() == 4;
        }
    }
}
