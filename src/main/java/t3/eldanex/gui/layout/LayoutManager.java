/*
 * A single shared instance, created eagerly and reached through instance().
 */
package t3.eldanex.gui.layout;

/**
 * The window's shared layout state: whether a control is being resized (rather than moved).
 */
public final class LayoutManager {

    private static final LayoutManager INSTANCE = new LayoutManager();

    /**
     * volatile, so a flag set on one thread is seen on others without locking.
     */
    private volatile boolean resizing;

    private LayoutManager() {
    }

    public static LayoutManager instance() {
        return INSTANCE;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;
    }
}
