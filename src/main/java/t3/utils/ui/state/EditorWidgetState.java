package t3.utils.ui.state;

import eldanex.gui.AppWindow;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.ui.WidgetState;

/**
 * {@link WidgetState} implementation to preserve the state
 * of {@link ViewerSettings}
 *
 */
public class EditorWidgetState extends WidgetState {

    private final ViewerSettings editor;
    private static final String STATE_TYPE = "EditorState";

    /**
     * Get or create a EditorWidgetState object during the initialization process
     *
     * @param editor        The widget
     * @param widgetName    A unique name for the widget
     */
    public static EditorWidgetState getOrCreate (ViewerSettings editor, String widgetName) {
        // The key "editor" must match the key the restoring constructor reads back.
        ParamMap parms = new ParamMap("editor", editor);
        EditorWidgetState out = (EditorWidgetState) NavigationHandler.findState(EditorWidgetState.class, widgetName, parms);

        if (out == null) {
            out = new EditorWidgetState(editor);
            out.register();
        }
        return out;
    }

    private EditorWidgetState(ViewerSettings editor) {
        this.editor = editor;

        DocumentChangeForwarder documentChangeForwarder =
                new DocumentChangeForwarder(this);

        // Disposals while the application window is closed are not reported as widget removals.
        this.editor.addDisposeListener(e -> {
            if (!AppWindow.getInstance().isOpen())
                return;

            widgetDisposed();
        });

        // Only the document shown at construction is watched here; the input listener below moves
        // this same forwarder to any document the viewer switches to, so edits keep reaching
        // stateChanged.
        this.editor.getDocument().addDocumentListener(documentChangeForwarder);

        this.editor.getTextViewer().addTextInputListener(new EditorInputListener(this, documentChangeForwarder));
    }

    /**
     * Restore the widget from a saved snapshot
     *
     * @param data              Snapshot to apply
     * @param params            Parameters for the widget
     */
    EditorWidgetState(EditorStateData data, ParamMap params) {
        this((ViewerSettings) params.getValue("editor"));

        editor.setText((String) data.getValue("text"));
    }

    /**
     * Capture state
     *
     * @return  Screen state capture
     */
    public EditorStateData captureState() {
        EditorStateData out = new EditorStateData();

        out.putValue("text", editor.getText());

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
