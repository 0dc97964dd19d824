/*
 * Checks that ShareableItem.copy carries over the parent id, the shared id and the sharable flag,
 * and how isSameAs compares two items. Item is the smallest concrete subclass: a non-folder with a
 * fixed connection type and type string. For the whole class, user.home points at a JUnit
 * temporary directory and is restored afterwards, so no item reads or writes the real home folder.
 */
package app.sharing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Copying a saved resource and matching it by name; ~/.eldanex points at a temporary folder. */
class ShareableItemTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        // JUnit fills a static @TempDir field before @BeforeAll methods run, so home is already
        // set here.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    /** A saved task, the plainest kind of resource. */
    static class Item extends ShareableItem {
        private String name;

        Item(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public ConnectionType getConnectionType() {
            return ConnectionType.TASK;
        }

        @Override
        public boolean isFolder() {
            return false;
        }

        @Override
        public ShareableItem newInstance() {
            // Only the name is passed on here, yet the asserts below show the parent id, shared id
            // and sharable flag reaching the copy.
            return new Item(name);
        }

        @Override
        public String getType() {
            return "task";
        }
    }

    @Test
    void copyKeepsSharingStateAndMatchesByTrimmedName() {
        Item item = new Item(" Prod ");
        item.setParentId(UUID.randomUUID());
        item.setSharedId(UUID.randomUUID());
        item.setSharable(true);

        ShareableItem copy = item.copy();

        assertEquals(item.getParentId(), copy.getParentId());
        assertEquals(item.getSharedId(), copy.getSharedId());
        assertTrue(copy.isSharable());
        // The anonymous subclass sets its shared id in an instance initializer. With the same
        // shared id, " Prod " matches "prod", so the names are compared without surrounding spaces
        // or case.
        assertTrue(item.isSameAs(new Item("prod") {
            {
                setSharedId(item.getSharedId());
            }
        }));
        // Same name but no shared id set: no match, so the shared id takes part in the comparison
        // as well as the name.
        assertFalse(item.isSameAs(new Item("prod")));
        assertTrue(item.isSharedFolderAccessible());
    }
}
