package t3.utils.ui.state;

import org.eclipse.swt.widgets.Text;

import eldanex.gui.AppWindow;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.ui.WidgetState;

/**
 * {@link WidgetState} implementation to preserve the state of
 * SWT {@link org.eclipse.swt.widgets.Text} elements
 *
 */
public final class TextWidgetState extends WidgetState {

    private final Text textWidget;
    private static final String STATE_TYPE = "TextState";
    
    /**
     * Get or create a TextWidgetState object during the initialization process
     *
     * @param textWidget        The widget
     * @param widgetName        A name for the widget
     */
    public static TextWidgetState getOrCreate (Text textWidget, String widgetName) {
        // The key "text" must match the key the restoring constructor reads back.
        ParamMap parms = new ParamMap("text", textWidget);
        // An existing state registered under this name is reused; only a newly built one is
        // registered.
        TextWidgetState out = (TextWidgetState) NavigationHandler.findState(TextWidgetState.class, widgetName, parms);

        if (out == null) {
            out = new TextWidgetState(textWidget);
            out.register();
        }
        return out;
    }

    private TextWidgetState(Text textWidget) {
        this.textWidget = textWidget;

        this.textWidget.addModifyListener(e -> stateChanged());

        // Disposals while the application window is closed are not reported as widget removals.
        this.textWidget.addDisposeListener(e -> {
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
    TextWidgetState(TextStateData data, ParamMap params) {
        // Chaining first attaches the listeners, so applying the saved text below also fires a
        // modify event and reports stateChanged.
        this((Text) params.getValue("text"));

        textWidget.setText((String) data.getValue("text"));
    }

    /**
     * Capture state
     *
     * @return  Screen state capture
     */
    public final TextStateData captureState() {
        TextStateData out = new TextStateData();

        out.putValue("text", textWidget.getText());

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
