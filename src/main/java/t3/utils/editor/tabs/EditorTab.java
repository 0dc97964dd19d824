/*
 * A CTabItem subclass whose lifetime is tied to its control in both directions, with a reuse key
 * and a small registry of named events. Disposing the tab disposes the control through a Dispose
 * listener. Disposing the control disposes the tab through a listener added in setControl. The
 * closing flag keeps these two listeners from disposing each other again. close asks the SWT.Close
 * listeners first unless it is forced.
 */
package t3.utils.editor.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import t3.utils.widgets.tabs.ImageLoader;

/**
 * A document tab of the main window. Its control is its content: disposing the control closes
 * the tab, and closing the tab disposes the control.
 */
public class EditorTab extends CTabItem {

    private final Map<String, List<Consumer<? super EditorTab>>> handlers = new HashMap<>();
    private String key;
    /**
     * Set once the tab's own disposal starts, so the control's Dispose listener does not dispose
     * the tab a second time.
     */
    private boolean closing;

    /** A new tab at the end of the tab stack. */
    public EditorTab(ImageLoader parent, int style) {
        super(parent, style);
        // Each constructor adds the listener, so tabs created either way get it.
        addListener(SWT.Dispose, e -> disposeControl());
    }

    /** A new tab at the given position of the tab stack. */
    public EditorTab(ImageLoader parent, int style, int index) {
        super(parent, style, index);
        addListener(SWT.Dispose, e -> disposeControl());
    }

    private void disposeControl() {
        closing = true;
        Control control = getControl();
        // Skips a control that is null or already disposed.
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
    }

    /** The folder of the window this tab is in. */
    public EditorTabFolder getTabFolder() {
        return ((ImageLoader) getParent()).getFolder();
    }

    /** Sets the content; when the control is disposed, the tab closes. */
    @Override
    public void setControl(Control control) {
        super.setControl(control);
        if (control != null) {
            control.addListener(SWT.Dispose, e -> {
                // The getControl() == control check ignores a control that a later setControl has
                // replaced; that old listener stays attached but does nothing. The isDisposed
                // check skips a tab that is already gone.
                if (!closing && !isDisposed() && getControl() == control) {
                    dispose();
                }
            });
        }
    }

    /** The tab's control when it is a {@link TabContent}, otherwise null. */
    public TabContent getContent() {
        Control control = getControl();
        return control instanceof TabContent ? (TabContent) control : null;
    }

    /** The query of a query tab, or null for other tabs. */
    public String getQueryText() {
        TabContent content = getContent();
        return content instanceof QueryTabContent ? ((QueryTabContent) content).getQueryText() : null;
    }

    /** The key under which this tab is reused, or null. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Registers a handler that {@link #fireEvent(String)} calls with this tab. */
    public void addEventHandler(String type, Consumer<? super EditorTab> handler) {
        // Handlers are never removed; adding the same handler twice makes it run twice.
        handlers.computeIfAbsent(type, k -> new ArrayList<>()).add(handler);
    }

    /** Calls the handlers registered for the event type, in the order they were added. */
    public void fireEvent(String type) {
        // Iterates over a copy, so a handler may add handlers for the same type without a
        // ConcurrentModificationException; those run from the next fire onward.
        for (Consumer<? super EditorTab> handler : List.copyOf(handlers.getOrDefault(type, List.of()))) {
            handler.accept(this);
        }
    }

    /**
     * Closes the tab and disposes its content. Unless forced, SWT.Close listeners on the tab are
     * asked first, and one that clears {@code doit} keeps the tab open.
     */
    public void close(boolean force) {
        if (isDisposed()) {
            return;
        }
        if (!force) {
            Event event = new Event();
            event.doit = true;
            // Listeners get a fresh event with doit set to true, and any one of them can keep the
            // tab open by setting it to false.
            notifyListeners(SWT.Close, event);
            if (!event.doit) {
                return;
            }
        }
        // dispose fires the tab's Dispose listener, which disposes the control.
        dispose();
    }

    @Override
    protected void checkSubclass() {
        // subclassing CTabItem is intended here
    }
}
