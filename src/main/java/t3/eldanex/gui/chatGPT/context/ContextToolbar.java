package t3.eldanex.gui.chatGPT.context;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory;

/**
 * Header toolbar hosting the {@code Context (N)} picker toggle. It also keeps
 * a lock state; the lock item itself is not created.
 * <p>
 * All mutating methods must be called on the SWT UI thread.
 */
class ContextToolbar extends Composite {

    /**
     * Flag for the lock item; currently not read anywhere.
     */
    private static final boolean ENABLED = false;

    final Consumer onChange;
    final Runnable onToggle;
    private ToolItem contextButton;
    ToolItem lockButton;
    /**
     * Only the size is read, to build the label. The empty default matches the initial "Context
     * (0)".
     */
    private List items = Collections.emptyList();
    boolean locked;

    /**
     * Builds and lays out the toolbar within {@code parent}.
     *
     * @param parent    host composite
     * @param onChange  change callback
     * @param onToggle  toggle callback
     */
    ContextToolbar(Composite parent, Consumer onChange, Runnable onToggle) {
        super(parent, SWT.NONE);
        this.onChange = onChange;
        this.onToggle = onToggle;

        setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0).spacing(8, 0).build());
        // The toolbar fills its cell's width, centred vertically, and takes the spare horizontal space.
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        createContextButton(this);

        updateLockImage();
        updateContextLabel();
    }

    private void createContextButton(Composite parent) {

        ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(parent);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());

        // SWT.CHECK keeps a pressed state, which setContextSelected mirrors from the picker.
        contextButton = new ToolItem(toolBar, SWT.CHECK);
        contextButton.setImage(IconLoader.load(ButtonKind.Labels));
        contextButton.setText("Context (0)");
        contextButton.setToolTipText("Toggle the context picker");
        contextButton.addSelectionListener(new ContextButtonListener(this));
    }

    private void createLockButton(Composite parent) {

        ToolBar toolBar = (ToolBar) WidgetFactory.INSTANCE.createToolBar(parent);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());

        lockButton = new ToolItem(toolBar, SWT.CHECK);
        lockButton.setText("Lock Tab");
        lockButton.setSelection(locked);
        lockButton.addSelectionListener(new LockButtonListener(this));
    }

    /**
     * Sets the lock state and mirrors it on the lock button's selection, then
     * refreshes the lock icon. The backing {@code locked} field is maintained
     * even when the lock button is absent.
     */
    void setLocked(boolean locked) {

        this.locked = locked;

        if (!DisplayUtils.isDisposed(lockButton)) {
            lockButton.setSelection(locked);
        }

        updateLockImage();
    }

    /**
     * Replaces the item list used to drive the {@code Context (N)}
     * label. The list is treated as an immutable snapshot.
     */
    void setItems(List items) {

        // List.copyOf throws on null elements and decouples the count from later changes the
        // caller makes; a null list shows 0.
        this.items = items == null ? Collections.emptyList() : List.copyOf(items);
        updateContextLabel();
    }

    /**
     * Mirrors the picker's expanded state onto the toggle button.
     */
    void setContextSelected(boolean selected) {

        if (DisplayUtils.isDisposed(contextButton)) {
            return;
        }

        contextButton.setSelection(selected);
    }

    /**
     * Sets the lock button icon. No-op when the lock button is absent or
     * disposed.
     */
    final void updateLockImage() {

        if (DisplayUtils.isDisposed(lockButton)) {
            return;
        }

        lockButton.setImage(IconLoader.load(ButtonKind.RetainTabsToggled));
    }

    private void updateContextLabel() {

        if (DisplayUtils.isDisposed(contextButton)) {
            return;
        }

        contextButton.setText("Context (" + items.size() + ")");

        ToolBar parentBar = contextButton.getParent();

        if (!DisplayUtils.isDisposed(parentBar)) {
            // The toolbar is repacked so the item widens for longer text, for example going from
            // "Context (9)" to "Context (10)".
            parentBar.pack(true);
        }

        layout(true, true);

        Composite outer = getParent();

        if (!DisplayUtils.isDisposed(outer)) {
            // The outer parent is laid out too so that the toolbar's new size propagates upward.
            outer.layout(true, true);
        }
    }
}
