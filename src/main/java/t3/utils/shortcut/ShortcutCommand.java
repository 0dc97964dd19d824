/*
 * Defines every shortcut command as an enum constant built from a category, a description and one
 * or more SWT accelerators. Each accelerator is a modifier mask such as MOD1, MOD2 (Shift) or MOD3
 * (Alt) ORed with a key code or a character. The constructor turns the accelerators into
 * KeyCombination objects in the order given. The first combination drives getFirstAccelerator and
 * formatFirstKeyCombination, and formatKeyCombinations lists them all. Combinations repeat across
 * constants and even within a category, because nothing here keeps them unique.
 */
package t3.utils.shortcut;

import static org.eclipse.swt.SWT.MOD1;
import static org.eclipse.swt.SWT.MOD2;
import static org.eclipse.swt.SWT.MOD3;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;

/**
 * The commands that can be triggered by a keyboard shortcut, each with its category, its
 * description and its key combinations (the first one is shown in menus and tooltips). MOD1 is
 * Ctrl, or Cmd on macOS.
 */
public enum ShortcutCommand {

    /**
     * Letters are given as upper-case characters. SWT keeps the modifier masks in bits above the
     * key range, so MOD1 | 'A' keeps both the modifier and the character code 65.
     */
    GENERAL_SELECT_ALL(ActionCategory.GENERAL, "Select all", MOD1 | 'A'),
    /**
     * Keypad keys are SWT key codes, separate from the main keyboard's '+', '*' and '-'. These
     * three carry no modifier.
     */
    GENERAL_EXPAND(ActionCategory.GENERAL, "Expand", SWT.KEYPAD_ADD),
    GENERAL_EXPAND_RECURSIVELY(ActionCategory.GENERAL, "Expand recursively", SWT.KEYPAD_MULTIPLY),
    GENERAL_COLLAPSE(ActionCategory.GENERAL, "Collapse", SWT.KEYPAD_SUBTRACT),
    /**
     * Adding MOD2 to keypad minus separates a recursive collapse from a plain one, while a
     * recursive expand uses keypad multiply instead.
     */
    GENERAL_COLLAPSE_RECURSIVELY(ActionCategory.GENERAL, "Collapse recursively", MOD2 | SWT.KEYPAD_SUBTRACT),

    MAIN_MENU_FILE_CONNECT(ActionCategory.MAIN_MENU_FILE, "Connect", MOD1 | 'N'),
    MAIN_MENU_FILE_OPEN_INTELLISHELL(ActionCategory.MAIN_MENU_FILE, "Open IntelliShell", MOD1 | 'L'),
    /**
     * Adding MOD2 to MOD1 | 'L' separates Open SQL from Open IntelliShell.
     */
    MAIN_MENU_FILE_OPEN_SQL(ActionCategory.MAIN_MENU_FILE, "Open SQL", MOD1 | MOD2 | 'L'),
    MAIN_MENU_FILE_OPEN_VALUESEARCH(ActionCategory.MAIN_MENU_FILE, "Search in", MOD1 | MOD2 | 'F'),
    /**
     * Save file sits in its own category, MAIN_MENU_FILE_SAVE, and not in MAIN_MENU_FILE.
     */
    MAIN_MENU_FILE_SAVE_FILE(ActionCategory.MAIN_MENU_FILE_SAVE, "Save file", MOD1 | 'S'),

    /**
     * MOD1 | 'C' recurs in the edit, database, collection, index and GridFS categories. Within
     * MAIN_MENU_EDIT it is shared with Copy document.
     */
    MAIN_MENU_EDIT_COPY_VALUE(ActionCategory.MAIN_MENU_EDIT, "Copy value", MOD1 | 'C'),
    /**
     * With MOD3, this is Ctrl+Alt+C, or Cmd+Alt+C on macOS.
     */
    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(ActionCategory.MAIN_MENU_EDIT, "Copy value as text", MOD1 | MOD3 | 'C'),
    MAIN_MENU_EDIT_COPY_FIELD(ActionCategory.MAIN_MENU_EDIT, "Copy field", MOD1 | MOD2 | 'C'),
    MAIN_MENU_EDIT_COPY_PATH(ActionCategory.MAIN_MENU_EDIT, "Copy path", MOD1 | MOD2 | 'P'),
    MAIN_MENU_EDIT_COPY_OBJECT_ID_DATE(ActionCategory.MAIN_MENU_EDIT, "Copy ObjectId date", MOD1 | MOD2 | 'O'),
    MAIN_MENU_EDIT_COPY_DOCUMENT(ActionCategory.MAIN_MENU_EDIT, "Copy document", MOD1 | 'C'),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(ActionCategory.MAIN_MENU_EDIT, "Paste documents", MOD1 | 'V'),

    MAIN_MENU_DATABASE_COPY_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Copy databases", MOD1 | 'C'),
    /**
     * Paste databases and Paste collections share MOD1 | 'V' within the same category.
     */
    MAIN_MENU_DATABASE_PASTE_DATABASES(ActionCategory.MAIN_MENU_DATABASE, "Paste databases", MOD1 | 'V'),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(ActionCategory.MAIN_MENU_DATABASE, "Paste collections", MOD1 | 'V'),
    /**
     * SWT.DEL alone drops or removes in several categories. With MOD2 it clears a collection or
     * removes a field, and with MOD1 | MOD2 it opens the remove dialog.
     */
    MAIN_MENU_DATABASE_DROP(ActionCategory.MAIN_MENU_DATABASE, "Drop database", SWT.DEL),

    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(ActionCategory.MAIN_MENU_COLLECTION, "Open collection tab", MOD1 | 'T'),
    /**
     * Function keys such as F3, F4 and F6 are used without a modifier.
     */
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(ActionCategory.MAIN_MENU_COLLECTION, "Open Aggregation Editor", SWT.F4),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(ActionCategory.MAIN_MENU_COLLECTION, "Open Map-Reduce", MOD1 | 'M'),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(ActionCategory.MAIN_MENU_COLLECTION, "Insert document", MOD1 | 'I'),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Update documents", MOD1 | 'U'),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(ActionCategory.MAIN_MENU_COLLECTION, "Remove documents", MOD1 | MOD2 | SWT.DEL),
    MAIN_MENU_COLLECTION_COPY(ActionCategory.MAIN_MENU_COLLECTION, "Copy collections", MOD1 | 'C'),
    MAIN_MENU_COLLECTION_CLEAR(ActionCategory.MAIN_MENU_COLLECTION, "Clear collection", MOD2 | SWT.DEL),
    MAIN_MENU_COLLECTION_DROP(ActionCategory.MAIN_MENU_COLLECTION, "Drop collection", SWT.DEL),

    MAIN_MENU_INDEX_COPY(ActionCategory.MAIN_MENU_INDEX, "Copy indexes", MOD1 | 'C'),
    MAIN_MENU_INDEX_EDIT(ActionCategory.MAIN_MENU_INDEX, "Edit index", MOD1 | 'E'),
    MAIN_MENU_INDEX_DROP(ActionCategory.MAIN_MENU_INDEX, "Drop index", SWT.DEL),

    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "View document", SWT.F3),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Edit document", MOD1 | 'J'),
    MAIN_MENU_DOCUMENT_EDIT_VALUE(ActionCategory.MAIN_MENU_DOCUMENT, "Edit value", SWT.F2),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Rename field", MOD2 | SWT.F2),
    MAIN_MENU_DOCUMENT_ADD_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Add field", MOD1 | MOD2 | 'A'),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(ActionCategory.MAIN_MENU_DOCUMENT, "Remove field", MOD2 | SWT.DEL),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ActionCategory.MAIN_MENU_DOCUMENT, "Remove document", SWT.DEL),
    /**
     * Uses the same key as Remove document, in the same category.
     */
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ActionCategory.MAIN_MENU_DOCUMENT, "Remove selected documents", SWT.DEL),

    MAIN_MENU_GRIDFS_COPY(ActionCategory.MAIN_MENU_GRIDFS, "Copy buckets", MOD1 | 'C'),
    MAIN_MENU_GRIDFS_DROP(ActionCategory.MAIN_MENU_GRIDFS, "Drop bucket", SWT.DEL),

    MAIN_MENU_VIEW_REFRESH_VIEW(ActionCategory.MAIN_MENU_VIEW, "Refresh view", MOD1 | 'R'),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(ActionCategory.MAIN_MENU_VIEW, "Refresh document", MOD1 | MOD2 | 'R'),
    /**
     * MOD1 with the digits 1 to 3 switches between the tree, table and JSON views.
     */
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Show tree view", MOD1 | '1'),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(ActionCategory.MAIN_MENU_VIEW, "Show table view", MOD1 | '2'),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(ActionCategory.MAIN_MENU_VIEW, "Show JSON view", MOD1 | '3'),
    /**
     * MOD3 with the arrow keys steps into and out of a cell, and adding MOD2 steps into the
     * column.
     */
    MAIN_MENU_VIEW_STEP_INTO_CELL(ActionCategory.MAIN_MENU_VIEW, "Step into cell", MOD3 | SWT.ARROW_RIGHT),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(ActionCategory.MAIN_MENU_VIEW, "Step into column", MOD2 | MOD3 | SWT.ARROW_RIGHT),
    MAIN_MENU_VIEW_STEP_OUT(ActionCategory.MAIN_MENU_VIEW, "Step out", MOD3 | SWT.ARROW_LEFT),

    /**
     * Repeats the View menu's refresh combinations, MOD1 | 'R' and MOD1 | MOD2 | 'R', under the
     * connection tree category.
     */
    CONNECTION_TREE_REFRESH_SELECTED_ITEM(ActionCategory.CONNECTION_TREE, "Refresh selected item", MOD1 | 'R'),
    CONNECTION_TREE_REFRESH_ALL(ActionCategory.CONNECTION_TREE, "Refresh all", MOD1 | MOD2 | 'R'),
    CONNECTION_TREE_COPY_NAME(ActionCategory.CONNECTION_TREE, "Copy name", MOD1 | MOD2 | 'C'),
    CONNECTION_TREE_DISCONNECT(ActionCategory.CONNECTION_TREE, "Disconnect", MOD1 | MOD2 | 'D'),

    RESULT_VIEWS_FOLLOW_REFERENCE(ActionCategory.RESULT_VIEWS, "Follow reference", MOD1 | 'G'),
    RESULT_VIEWS_TOGGLE_COLUMN(ActionCategory.RESULT_VIEWS, "Show or hide column", MOD1 | 'H'),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(ActionCategory.RESULT_VIEWS, "Show or hide embedded fields", MOD1 | MOD2 | 'E'),
    /**
     * With MOD1, Home and End move by row; alone, they move by column.
     */
    RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW(ActionCategory.RESULT_VIEWS, "Go to first row", MOD1 | SWT.HOME),
    RESULT_VIEWS_NAVIGATE_TO_LAST_ROW(ActionCategory.RESULT_VIEWS, "Go to last row", MOD1 | SWT.END),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN(ActionCategory.RESULT_VIEWS, "Go to first column", SWT.HOME),
    RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN(ActionCategory.RESULT_VIEWS, "Go to last column", SWT.END),

    INTELLISHELL_RUN_SELECTION_OR_SCRIPT(ActionCategory.INTELLISHELL, "Run selection, or the whole script", SWT.F6),
    /**
     * MOD2 with F6 always runs the whole script, where plain F6 prefers the selection.
     */
    INTELLISHELL_RUN_SCRIPT(ActionCategory.INTELLISHELL, "Run the whole script", MOD2 | SWT.F6),
    /**
     * SWT.CR is the Enter key, and the modifiers decide how much runs: MOD1 alone, MOD1 | MOD2 or
     * MOD3 alone.
     */
    INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL,
            "Run selection, or the statement at the cursor", MOD1 | SWT.CR),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run the statement at the cursor", MOD1 | MOD2 | SWT.CR),
    INTELLISHELL_RUN_SELECTION(ActionCategory.INTELLISHELL, "Run selection", MOD3 | SWT.CR),
    INTELLISHELL_CLEAR_RESULT_VIEW(ActionCategory.INTELLISHELL, "Clear the raw shell output", MOD1 | 'K'),
    INTELLISHELL_SWITCH_TERMINAL_SCRIPT(ActionCategory.INTELLISHELL, "Switch between shell and script editor",
            MOD1 | MOD2 | 'T');

    private final ActionCategory category;
    private final String description;
    private final List<KeyCombination> keyCombinations;

    /**
     * The varargs keep their order, so the first accelerator passed becomes the combination shown
     * in menus. Each one is converted by KeyCombination.ofAccelerator.
     */
    ShortcutCommand(ActionCategory category, String description, int... accelerators) {
        this.category = category;
        this.description = description;
        // The list is unmodifiable, so callers of getKeyCombinations cannot change a command's
        // bindings through it.
        this.keyCombinations = Collections.unmodifiableList(Arrays.stream(accelerators)
                .mapToObj(KeyCombination::ofAccelerator)
                .collect(Collectors.toList()));
    }

    public ActionCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /** The key combinations that trigger this command, the one shown in menus first. */
    public List<KeyCombination> getKeyCombinations() {
        return keyCombinations;
    }

    /** The accelerator of the first key combination, or 0 when the command has none. */
    public int getFirstAccelerator() {
        // 0 is what SWT takes as no accelerator. Every constant above passes at least one
        // accelerator, so this branch serves only as a guard.
        return keyCombinations.isEmpty() ? 0 : keyCombinations.get(0).getAccelerator();
    }

    /** The first key combination as the platform shows it (e.g. "Ctrl+R"), or "" when there is none. */
    public String formatFirstKeyCombination() {
        // Returns an empty string for a command with no combinations, matching the 0 from
        // getFirstAccelerator.
        return keyCombinations.isEmpty() ? "" : keyCombinations.get(0).formatKeyStroke();
    }

    /** All key combinations as the platform shows them, separated by ", ". */
    public String formatKeyCombinations() {
        // For example, two combinations give "Ctrl+A, Ctrl+B", and none give an empty string.
        return keyCombinations.stream().map(KeyCombination::formatKeyStroke).collect(Collectors.joining(", "));
    }
}
