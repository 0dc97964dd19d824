package t3.eldanex.gui.intellishell;

import java.util.regex.Pattern;

/**
 * Patterns for destructive MongoDB Shell commands that should be confirmed
 * before execution.
 * <p>
 * Each pattern detects a specific destructive operation including:
 * <ul>
 *   <li>Database operations: dropDatabase()</li>
 *   <li>Collection operations: drop(), deleteOne(), deleteMany(), remove()</li>
 *   <li>Index operations: dropIndex(), dropIndexes()</li>
 *   <li>User/Role operations: dropUser(), dropAllUsers(), dropRole(), dropAllRoles()</li>
 *   <li>View operations: dropView()</li>
 *   <li>Update operations with $unset or replacements</li>
 *   <li>Query modifiers: findOneAndDelete(), findAndModify remove=true</li>
 *   <li>Bulk operations: bulkWrite() with delete</li>
 * </ul>
 */
public enum DestructiveCommandPattern {

    /** Detects: db.dropDatabase() */
    DROP_DATABASE("dropDatabase\\(\\)"),

    /** Detects: collection.drop() */
    DROP_COLLECTION("\\.\\s*drop\\(\\)"),

    /** Detects: collection.deleteOne(...) */
    DELETE_ONE("\\.\\s*deleteOne\\("),

    /** Detects: collection.deleteMany(...) */
    DELETE_MANY("\\.\\s*deleteMany\\("),

    /** Detects: collection.remove(...) */
    REMOVE("\\.\\s*remove\\("),

    /** Detects: collection.dropIndex(...) */
    DROP_INDEX("\\.\\s*dropIndex\\("),

    /** Detects: collection.dropIndexes() */
    DROP_INDEXES("\\.\\s*dropIndexes\\("),

    /** Detects: renameCollection(..., {dropTarget: true}) */
    RENAME_COLLECTION_WITH_DROP("\\.\\s*renameCollection\\(.*dropTarget\\s*:\\s*true.*\\)"),

    /** Detects: db.dropUser(...) */
    DROP_USER("dropUser\\("),

    /** Detects: db.dropAllUsers(...) */
    DROP_ALL_USERS("dropAllUsers\\("),

    /** Detects: db.dropRole(...) */
    DROP_ROLE("dropRole\\("),

    /** Detects: db.dropAllRoles(...) */
    DROP_ALL_ROLES("dropAllRoles\\("),

    /** Detects: .dropView(...) */
    DROP_VIEW("\\.\\s*dropView\\("),

    /** Detects: collection.replaceOne(...) - replaces entire document */
    REPLACE_DOCUMENT("\\.\\s*replaceOne\\("),

    /** Detects update operations with $unset (field removal) */
    UPDATE_WITH_UNSET("\\.\\s*updateOne\\(.*\\$unset.*\\)"),

    /** Detects: collection.updateMany(...) with $unset */
    UPDATE_MANY_WITH_UNSET("\\.\\s*updateMany\\(.*\\$unset.*\\)"),

    /** Detects: collection.findOneAndDelete(...) */
    FIND_ONE_AND_DELETE("\\.\\s*findOneAndDelete\\("),

    /** Detects: collection.findAndModify({remove: true}) */
    FIND_AND_MODIFY_REMOVE("\\.\\s*findAndModify\\(.*remove\\s*:\\s*true.*\\)"),

    /** Detects: collection.bulkWrite([... delete ...]) */
    BULK_WRITE_DELETE("\\.\\s*bulkWrite\\(.*delete.*\\)");

    /**
     * Compiled once per constant, when the enum class is initialized.
     */
    private final Pattern pattern;

    DestructiveCommandPattern(String regex) {
        // CASE_INSENSITIVE also matches spellings such as "DROPDATABASE()". DOTALL lets ".*" in
        // the renameCollection, updateOne, updateMany, findAndModify and bulkWrite patterns span
        // line breaks, so an options object written over several lines still matches. The patterns
        // are not anchored, so a match anywhere in the script counts, including inside comments or
        // string literals.
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Returns the compiled pattern for this destructive command type.
     */
    public Pattern getPattern() {
        // The same compiled instance is returned on every call; each caller creates its own
        // Matcher from it.
        return pattern;
    }
}
