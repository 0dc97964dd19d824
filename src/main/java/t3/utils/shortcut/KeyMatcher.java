package t3.utils.shortcut;

/**
 * Can test whether a key combination matches.
 */
@FunctionalInterface
public interface KeyMatcher {

    /**
     * When called from ShortcutTable, keyCode is already normalized. stateMask may still hold
     * non-modifier bits.
     */
    boolean matches(int keyCode, int stateMask);

}
