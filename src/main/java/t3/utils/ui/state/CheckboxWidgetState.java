package t3.utils.ui.state;

import org.eclipse.swt.widgets.Button;

import eldanex.gui.AppWindow;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.ui.WidgetState;

/**
 * {@link WidgetState} implementation to preserve the state
 * of SWT {@link Button}s that affect whether or not a particular
 * configuration is checked or selected - checkboxes
 *
 */
public class CheckboxWidgetState extends WidgetState {

    private final Button checkbox;
    private static final String STATE_TYPE = "CheckboxState";

    /**
     * Get or create a CheckboxWidgetState object during the initialization process
     *
     * @param checkButton   The widget
     * @param widgetName    A unique name for the widget
     */
    public static CheckboxWidgetState getOrCreate (Button checkButton, String widgetName) {
        // The key "checkbox" must match the key the restoring constructor reads back.
        ParamMap parms = new ParamMap("checkbox", checkButton);
        // An existing state registered under this name is reused; only a newly built one is
        // registered.
        CheckboxWidgetState out = (CheckboxWidgetState) NavigationHandler.findState(CheckboxWidgetState.class, widgetName, parms);

        if (out == null) {
            out = new CheckboxWidgetState(checkButton);
            out.register();
        }
        return out;
    }

    private CheckboxWidgetState(Button checkButton) {
        this.checkbox = checkButton;

        // SWT sends no Selection event for a programmatic setSelection, so restoring a snapshot
        // does not report a change through this listener.
        this.checkbox.addSelectionListener(new CheckboxSelectionForwarder(this));

        // Disposals while the application window is closed are not reported as widget removals.
        this.checkbox.addDisposeListener(e -> {
            if (!AppWindow.getInstance().isOpen())
                return;

            widgetDisposed();
        });
    }

    /**
     * Restore the widget from a saved snapshot
     *
     * @param data              Snapshot to apply
     * @param params            Parameters for the widget
     */
    CheckboxWidgetState(CheckboxStateData data, ParamMap params) {
        this((Button) params.getValue("checkbox"));

        // The snapshot must hold a Boolean under "checked", as captureState always writes; a
        // missing value fails on unboxing.
        checkbox.setSelection((Boolean) data.getValue("checked"));
    }

    /**
     * Capture state
     *
     * @return  Screen state capture
     */
    public CheckboxStateData captureState() {
        CheckboxStateData out = new CheckboxStateData();

        out.putValue("checked", checkbox.getSelection());

        return out;
    }

    /**
     * Snapshot
     */
    @Override
    public StateMap snapshot () {
        return captureState();
    }
}
