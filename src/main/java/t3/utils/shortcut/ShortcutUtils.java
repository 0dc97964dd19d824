package t3.utils.shortcut;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.DisplayUtils;
import t3.utils.gui.ShortcutControl;
import t3.utils.preferences.PreferenceListener;
import t3.utils.prefs.Preferences;

/**
 * Shortcut utility class.
 */
public class ShortcutUtils {

    /**
     * Sets the accelerator of the given menu item.
     */
    public static void setAccelerator(MenuItem menuItem, ShortcutCommand shortcutCommand) {
        // A disposed item is skipped silently. The accelerator is set once and does not follow
        // later preference changes; a shortcut the keymap turned off gives none.
        if (DisplayUtils.isDisposed(menuItem)) {
            return;
        }
        int accelerator = Preferences.getInstance().getDisabledShortcuts().contains(shortcutCommand.name()) ? 0 : shortcutCommand.getFirstAccelerator();
        menuItem.setAccelerator(accelerator);
    }

    /**
     * Binds an AcceleratorHint to the given control, which is automatically
     * updated if the user decides to change the shortcut.
     *
     * <p>The further key combinations of the command are registered in the given shortcut table.
     */
    public static void bindAccelerator(ShortcutControl shortcutControl, ShortcutCommand shortcutCommand, ShortcutTable shortcutTable) {
        if (DisplayUtils.isDisposed(shortcutControl)) {
            return;
        }
        // Only the first combination is shown as the hint. The remaining combinations are handled
        // through the table below.
        shortcutControl.setAcceleratorHint(shortcutCommand.getFirstAccelerator(), true);
        // Register additional key combinations
        shortcutTable.when((keyCode, stateMask) -> shortcutCommand.getKeyCombinations().stream().skip(1)
                .anyMatch(keyCombination -> keyCombination.matches(keyCode, stateMask)))
                .withCondition(o -> !shortcutControl.isDisposed() && shortcutControl.isEnabled())
                .bindRunnable(() -> shortcutControl.notifyListeners(SWT.Selection, new Event()));
        // Refreshes the hint only when "shortcutManager" is among the changed keys and the control
        // is still alive.
        PreferenceListener preferenceListener = changes -> DisplayUtils.runIfNotDisposed(shortcutControl, () -> {
            if (changes.contains("shortcutManager")) {
                shortcutControl.setAcceleratorHint(shortcutCommand.getFirstAccelerator(), true);
            }
        });
        Preferences.getInstance().addListener(preferenceListener);
        // Unregisters on dispose so Preferences holds no listener for a dead control.
        shortcutControl.addDisposeListener(event -> Preferences.getInstance().removeListener(preferenceListener));
    }

    /**
     * Sets the tooltip of the given tool item, followed by the first key combination of the command in parentheses.
     */
    public static void formatTooltip(ToolItem tabFolderItemProjection, String tooltipBase, ShortcutCommand shortcutCommand, String tooltipSuffix) {
        if (DisplayUtils.isDisposed(tabFolderItemProjection)) {
            return;
        }
        String hint = shortcutCommand.formatFirstKeyCombination();
        // An empty hint adds no parentheses. With hint "Ctrl+S", base "Save" and suffix "" the
        // result is "Save (Ctrl+S)".
        tabFolderItemProjection.setToolTipText(tooltipBase + (hint.isEmpty() ? "" : " (" + hint + ')') + tooltipSuffix);
    }

    /**
     * Binds a tooltip to the given control, which is automatically
     * updated if the user decides to change the shortcut.
     */
    public static void bindTooltip(ToolItem tabFolderItemProjection, String tooltipBase, ShortcutCommand shortcutCommand, String tooltipSuffix) {
        if (DisplayUtils.isDisposed(tabFolderItemProjection)) {
            return;
        }
        formatTooltip(tabFolderItemProjection, tooltipBase, shortcutCommand, tooltipSuffix);
        PreferenceListener preferenceListener = changes -> DisplayUtils.runIfNotDisposed(tabFolderItemProjection, () -> {
            if (changes.contains("shortcutManager")) {
                formatTooltip(tabFolderItemProjection, tooltipBase, shortcutCommand, tooltipSuffix);
            }
        });
        Preferences.getInstance().addListener(preferenceListener);
        tabFolderItemProjection.addDisposeListener(event -> Preferences.getInstance().removeListener(preferenceListener));
    }

    /**
     * Convenience method that binds a tooltip without any tooltip suffix.
     */
    public static void setTooltip(ToolItem tabFolderItemProjection, String tooltipBase, ShortcutCommand shortcutCommand) {
        bindTooltip(tabFolderItemProjection, tooltipBase, shortcutCommand, "");
    }

    /**
     * Normalizes key codes of letters to upper case. Values above 0xffff are returned unchanged.
     */
    public static int normalizeKey(int keyCode) {
        // Values above 0xffff, such as SWT key codes carrying SWT.KEYCODE_BIT, are never
        // case-mapped.
        if (keyCode > 0xffff) {
            return keyCode;
        }
        if (Character.isDefined(keyCode) && Character.isLetter(keyCode)) {
            // For example, 'a' (97) becomes 'A' (65), so letter bindings ignore case.
            return Character.toUpperCase(keyCode);
        }
        return keyCode;
    }

    /**
     * Returns a matcher that selects character keys without modifiers.
     */
    public static KeyMatcher unmodifiedKeyMatcher() {
        // Any modifier, even Shift alone, excludes the key.
        return (keyCode, stateMask) -> stateMask == 0 && DisplayUtils.isCharacterKey(keyCode);
    }

    /**
     * Returns true if both stateMask arguments contain the same modifier keys. Bits outside
     * of {@link SWT#MODIFIER_MASK} are ignored.
     */
    public static boolean sameModifiers(int stateMask1, int stateMask2) {
        // For example, SWT.CTRL | SWT.BUTTON1 equals SWT.CTRL here, because mouse button bits lie
        // outside the modifier mask.
        return (stateMask1 & SWT.MODIFIER_MASK) == (stateMask2 & SWT.MODIFIER_MASK);
    }

    /**
     * Returns a matcher of the keys that close a suggestions popup without choosing: Escape, Home,
     * End, Page Up and Page Down.
     */
    public static KeyMatcher dismissKeys() {
        return (keyCode, stateMask) -> keyCode == SWT.ESC || keyCode == SWT.HOME || keyCode == SWT.END
                || keyCode == SWT.PAGE_UP || keyCode == SWT.PAGE_DOWN;
    }

    /** Returns true if stateMask holds the given modifier, e.g. SWT.MOD1. */
    public static boolean hasModifier(int modifier, int stateMask) {
        return (stateMask & modifier) != 0;
    }

}
