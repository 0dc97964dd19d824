/*
 * Immutable pair of paste flags that can only be built through the two factories, since the
 * constructor is private. CopyService reads both flags for each collection it copies.
 */
package eldanex.gui;

/**
 * How a paste copies a collection: whether it replaces a collection of the same name in the target
 * database and whether it copies the indexes too.
 */
public final class CopyOptions {

    /**
     * When false, a target that already has the name makes the copy of that one collection fail;
     * when true, the existing target is replaced.
     */
    private final boolean dropExisting;
    private final boolean copyIndexes;

    private CopyOptions(boolean dropExisting, boolean copyIndexes) {
        this.dropExisting = dropExisting;
        this.copyIndexes = copyIndexes;
    }

    /** Keeps existing target collections (their copy fails) and copies the indexes. */
    public static CopyOptions defaults() {
        return new CopyOptions(false, true);
    }

    /** Options chosen for one paste. */
    public static CopyOptions of(boolean dropExisting, boolean copyIndexes) {
        return new CopyOptions(dropExisting, copyIndexes);
    }

    public boolean isDropExisting() {
        return dropExisting;
    }

    public boolean isCopyIndexes() {
        return copyIndexes;
    }
}
