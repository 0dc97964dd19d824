package t3.utils.shortcut;

import java.util.Objects;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * A key combination is a combination of a key code and an optional state mask (alt, ctrl, etc.).
 * Can be created from {@link org.eclipse.swt.events.KeyEvent} objects.
 */
public class KeyCombination implements KeyMatcher {

    /**
     * Creates a new key combination that comprises of the given key and state mask (modifier). {@code stateMask} can
     * only consist of plain modifiers without any key included.
     *
     * @throws IllegalArgumentException if {@code stateMask} contains an invalid combination.
     */
    public static KeyCombination of(int stateMask, int keyCode) {
        return new KeyCombination(stateMask, keyCode);
    }

    /**
     * Creates a new key combination for a single key without any modifiers.
     */
    public static KeyCombination ofKey(int keyCode) {
        return new KeyCombination(0, keyCode);
    }

    public static KeyCombination ofAccelerator(int accelerator) {
        // Splits an accelerator into modifier bits and key. For example, SWT.CTRL | 'S' gives
        // stateMask SWT.CTRL and keyCode 'S'.
        return of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK);
    }

    /**
     * Creates a new key combination from a <code>KeyEvent</code> object.
     */
    public static KeyCombination fromEvent(KeyEvent event) {
        // The unmodified form reports the key as if Shift were not applied, so Shift+1 gives '1'
        // with SHIFT rather than '!'.
        return ofAccelerator(SWTKeySupport.convertEventToUnmodifiedAccelerator(event));
    }

    private final int stateMask;

    private final int keyCode;

    private KeyCombination(int stateMask, int keyCode) {
        // Rejects any non-modifier bit. This catches swapped arguments such as of('S', SWT.CTRL),
        // where 'S' would land in stateMask.
        if ((stateMask & ~SWT.MODIFIER_MASK) != 0) {
            throw new IllegalArgumentException("Invalid stateMask. Only modifiers are allowed as a stateMask. Have you mixed up your arguments perhaps?");
        }
        this.stateMask = stateMask;
        // Stored normalized, so 'a' and 'A' build equal combinations with the same hash.
        this.keyCode = ShortcutUtils.normalizeKey(keyCode);
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        // keyCode is compared as given and is not normalized here, so callers must pass it
        // normalized, as ShortcutTable does. Modifiers are compared through the mask only.
        return Objects.equals(this.keyCode, keyCode) && ShortcutUtils.sameModifiers(this.stateMask, stateMask);
    }

    /**
     * The stateMask is guaranteed to be a modifier-only mask.
     */
    public int getStateMask() {
        return stateMask;
    }

    /**
     * The keyCode can be zero if the KeyCombination is a modifier-only combination.
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Returns the accelerator for this key combination.
     */
    public int getAccelerator() {
        // Combines modifier bits and key code into SWT's accelerator form.
        return stateMask | keyCode;
    }

    /**
     * Returns the platform-specific display string of this key combination.
     */
    public String formatKeyStroke() {
        return SWTKeySupport.getKeyFormatterForPlatform().format(SWTKeySupport.convertAcceleratorToKeyStroke(stateMask | keyCode));
    }

    public boolean hasKey() {
        return keyCode != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyCombination keyCombination = (KeyCombination) o;
        // Compares the normalized key, so letter case never makes two combinations differ.
        return stateMask == keyCombination.stateMask && keyCode == keyCombination.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(stateMask, keyCode);
    }

    @Override
    public String toString() {
        return formatKeyStroke();
    }

}
