package t3.utils.ui.state;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import eldanex.gui.AppWindow;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.ui.WidgetState;

/**
 * {@link WidgetState} implementation to preserve the state of
 * SWT {@link Combo} views
 *
 */
public final class ComboWidgetState extends WidgetState {

    private final Combo combo;
    private static final String STATE_TYPE = "ComboState";
    
    /**
     * Get or create a ComboWidgetState object during the initialization process
     *
     * @param combo             The widget
     * @param widgetName        A name for the widget
     */
    public static ComboWidgetState getOrCreate (Combo combo, String widgetName) {
        ParamMap parms = new ParamMap("combo", combo);
        ComboWidgetState out = (ComboWidgetState) NavigationHandler.findState(ComboWidgetState.class, widgetName, parms);

        if (out == null) {
            out = new ComboWidgetState(combo);
            out.register();
        }
        return out;
    }

    private ComboWidgetState(Combo combo) {
        this.combo = combo;

        // Selection covers picks from the list; the modify listener covers text typed into
        // editable combos.
        this.combo.addSelectionListener(new ComboSelectionForwarder(this));

        this.combo.addModifyListener(e -> stateChanged());

        this.combo.addDisposeListener(e -> {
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
    ComboWidgetState(ComboStateData data, ParamMap params) {
        this((Combo) params.getValue("combo"));

        List<String> items = (List<String>) data.getValue("items");
        // Items are restored before the text so indexOf searches the saved list. For items ["a",
        // "b"] and text "b", index 1 is selected.
        combo.setItems(items.toArray(new String[items.size()]));

        String t = (String) data.getValue("text");

        // find the index of the saved value
        int idx = combo.indexOf(t);
        if (idx >= 0) {
            combo.select(idx);
            // SWT's select sends no Selection event, so one is fired by hand to let listeners
            // react to the restored pick.
            combo.notifyListeners(SWT.Selection, new Event());
        } else if (allowsFreeText()) {
            combo.setText(t);
        } else {
            // A read-only combo falls back to its first item; with no items, SWT ignores the
            // out-of-range index.
            combo.select(0);  // default to first
            combo.notifyListeners(SWT.Selection, new Event());
        }
    }

    private boolean allowsFreeText () {
        // The combo is editable exactly when the READ_ONLY style bit is absent.
        return (combo.getStyle() & SWT.READ_ONLY) == 0;
    }

    /**
     * Capture state
     *
     * @return  Screen state capture
     */
    public ComboStateData captureState() {
        ComboStateData out = new ComboStateData();

        out.putValue("text", combo.getText());
        out.putValue("items", Arrays.stream(combo.getItems()).collect(Collectors.toList()));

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
