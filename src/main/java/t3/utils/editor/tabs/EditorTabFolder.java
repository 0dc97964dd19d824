/*
 * Wraps one ImageLoader tab stack and stores itself in the stack's shell data under its class
 * name, so code holding only a Shell can find it. Tabs are created in two steps: newTab or openTab
 * makes an unselected EditorTab, the caller sets its control, and addTab then selects the tab and
 * focuses the control. Several methods are aliases: forShell calls fromShell, newTab calls
 * createTab, and activeDocument, getActiveSource and getActiveTab all return the same stack.
 */
package t3.utils.editor.tabs;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.Connection;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.swt.tabs.TabPlaceholder;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The document tabs of a window: wraps the window's tab stack ({@link ImageLoader}) and is
 * registered on its shell, where {@link #fromShell(Shell)} finds it.
 */
public class EditorTabFolder {

    /**
     * Using the class name as the data key keeps this entry apart from other keyed data on the
     * shell.
     */
    private static final String KEY = EditorTabFolder.class.getName();

    private final ImageLoader tabs;

    /** Wraps the tab stack and registers this folder on its shell. */
    public EditorTabFolder(ImageLoader tabs) {
        this.tabs = tabs;
        // Registration happens in the constructor, so a later folder for the same shell replaces
        // this one.
        tabs.getShell().setData(KEY, this);
    }

    /** The editor tab folder registered on the shell, or null when the shell has none. */
    public static EditorTabFolder fromShell(Shell shell) {
        // A null or disposed shell gives null without calling getData, which SWT refuses on a
        // disposed widget.
        return shell == null || shell.isDisposed() ? null : (EditorTabFolder) shell.getData(KEY);
    }

    public static EditorTabFolder forShell(Shell shell) {
        return fromShell(shell);
    }

    public Shell getShell() {
        return tabs.getShell();
    }

    /** The tab stack that new documents open in. */
    public ImageLoader activeDocument() {
        return tabs;
    }

    public ImageLoader getActiveSource() {
        return tabs;
    }

    public ImageLoader getActiveTab() {
        return tabs;
    }

    /** The selected tab's control, which actions on the active document work on; null when no tab is selected. */
    public Control documentSource() {
        CTabItem item = tabs.getSelection();
        return item == null ? null : item.getControl();
    }

    /** A new, unselected tab at the end of the stack; give it a control, then select it. */
    public EditorTab createTab(ImageLoader tabs) {
        return new EditorTab(tabs, SWT.NONE);
    }

    public EditorTab newTab(ImageLoader tabs) {
        return createTab(tabs);
    }

    /** A new, unselected tab, right after the selected one or at the end of the stack. */
    public EditorTab openTab(ImageLoader tabs, boolean afterSelection) {
        int selected = tabs.getSelectionIndex();
        // Example: with the tab at index 2 selected, the new tab goes to index 3; with nothing
        // selected (-1) or afterSelection false, it goes at the end.
        return afterSelection && selected >= 0 ? new EditorTab(tabs, SWT.NONE, selected + 1) : createTab(tabs);
    }

    /** Shows a tab made by {@link #newTab} or {@link #openTab} once its control is set. */
    public void addTab(EditorTab tab) {
        selectTab(tab);
    }

    /** Selects the tab in its stack and shows its content. */
    public void selectTab(EditorTab tab) {
        setSelection(tab);
    }

    public void setSelection(CTabItem item) {
        item.getParent().setSelection(item);
        // Focus goes only to a live control; a tab without one is just selected.
        if (item.getControl() != null && !item.getControl().isDisposed()) {
            item.getControl().setFocus();
        }
    }

    /** Adds and shows a placeholder tab, painted at once, while a slow panel is built. */
    public TabPlaceholder createPlaceholder(ImageLoader tabs) {
        TabPlaceholder placeholder = new TabPlaceholder(tabs);
        // update() paints pending changes at once, so the placeholder shows before slow work holds
        // the UI thread.
        tabs.setSelection(placeholder);
        tabs.update();
        return placeholder;
    }

    public void removePlaceholder(TabPlaceholder placeholder) {
        placeholder.dispose();
    }

    /** The connection of the selected tab when it shows a collection, otherwise null. */
    public Connection getConnection() {
        EditorTab tab = tabs.getSelectedTab();
        TabContent content = tab == null ? null : tab.getContent();
        // Only content that is a CollectionItem carries a connection; any other content, or no
        // selected tab, gives null.
        return content instanceof CollectionItem ? ((CollectionItem) content).getConnection() : null;
    }

    /** The open tab with the given reuse key, or null. */
    public EditorTab findTab(String key) {
        for (CTabItem item : tabs.getItems()) {
            // A null key never matches anything, not even tabs whose own key is null.
            if (item instanceof EditorTab && key != null && key.equals(((EditorTab) item).getKey())) {
                return (EditorTab) item;
            }
        }
        return null;
    }

    /** The first open tab whose control is of the given type, with that control; or null. */
    public <T> Pair<EditorTab, T> findTab(Class<T> type) {
        for (CTabItem item : tabs.getItems()) {
            // Returns the first match in stack order; isInstance is false for a null control, so
            // tabs without a control are skipped.
            if (item instanceof EditorTab && type.isInstance(item.getControl())) {
                return Pair.create((EditorTab) item, type.cast(item.getControl()));
            }
        }
        return null;
    }
}
