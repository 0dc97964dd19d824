package eldanex.gui;

/**
 * A part that registers a {@link CloseOnDisposeListener} on its control.
 */
interface ListenerOwner {
}
