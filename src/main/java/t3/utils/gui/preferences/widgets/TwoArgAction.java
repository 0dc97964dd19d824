/*
 * Action on two CryptoEngine values that may throw any exception.
 */
package t3.utils.gui.preferences.widgets;

public interface TwoArgAction {

    void apply(t3.utils.ai.CryptoEngine e1, t3.utils.ai.CryptoEngine e2) throws Exception;
}
