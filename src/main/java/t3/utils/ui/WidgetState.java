/*
 * Widget states serve as navigation handlers whose navigation state is the widget's own snapshot.
 */
package t3.utils.ui;

/**
 * The saved state of one widget of a panel (a text, combo, check box or editor): a handler whose
 * state is the widget's snapshot, saved with the session and given back to the widget when its
 * panel is built again.
 */
public abstract class WidgetState implements NavigationHandler {

    /** The widget's values now. */
    public abstract StateMap snapshot();

    @Override
    public StateMap getState() {
        // The snapshot is taken fresh on each call, so the state always matches the widget's
        // current values.
        return snapshot();
    }
}
