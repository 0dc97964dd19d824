/*
 * A panel keeps a table from keys to bound text fields and editors, and each change in one calls
 * notifyChanged. fillState writes the panel's own values first, through saveNavigationState and
 * saveState, and then the bound texts. restoreState and loadState put saved texts back into the
 * widgets. register starts state tracking only while markRestored has not been called, so
 * markRestored must come before register or initialize.
 */
package t3.utils.swt.panels;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.swt.TabHost;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.StateMap;

/**
 * A panel shown in a tab of a {@link TabHost} whose state is saved with the session: the text of
 * the widgets bound to parameter keys, plus what {@link #saveState(StateMap)} adds. The state is
 * taken anew whenever a bound widget changes or {@link #notifyChanged()} is called.
 */
public abstract class ContentPanel extends Composite implements NavigationHandler {

    /** The bound widgets (Text or ViewerSettings), by the key their text is saved under. */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * Set only by markRestored and never cleared, so once it is set, register never starts
     * tracking.
     */
    private boolean restored;

    protected ContentPanel(TabHost parent, int style) {
        super(parent, style);
        // widgetDisposed runs when SWT disposes of the panel.
        addDisposeListener(e -> widgetDisposed());
    }

    /** Shows the panel's data anew. */
    public abstract void refreshDisplay();

    /** The panel's current state. */
    public abstract StateMap createState();

    @Override
    public StateMap getState() {
        // Builds a new state on every call through the subclass's createState.
        return createState();
    }

    /** Takes the panel's state anew. */
    public void notifyChanged() {
        fireStateChanged();
    }

    /** Starts keeping the panel's state (declared here so SWT's own register() is not the one called). */
    @Override
    public void register() {
        if (!restored) {
            initStateTracking();
        }
    }

    public void initialize() {
        register();
    }

    /** Marks the panel as rebuilt from a saved state, which keeps its state already. */
    public void markRestored() {
        restored = true;
    }

    /** Saves the text field's text under key, and takes the state anew on each change. */
    protected void bindParameter(Text text, String key) {
        // Binding a key again replaces the widget but keeps the key's first place in the save
        // order.
        parameters.put(key, text);
        // Every modification, including setText from restoreState, calls notifyChanged.
        text.addModifyListener(e -> notifyChanged());
    }

    /** Saves the editor's text under key, and takes the state anew on each change. */
    protected void bindParameter(ViewerSettings editor, String key) {
        parameters.put(key, editor);
        editor.addListener(e -> notifyChanged());
    }

    protected void registerEditor(ViewerSettings editor, String key) {
        bindParameter(editor, key);
    }

    /** Adds the panel's own values (other than the bound texts) to the state. */
    protected void saveState(StateMap state) {
    }

    protected void saveNavigationState(StateMap state) {
        saveState(state);
    }

    /** Puts the bound widgets' texts into the state. */
    protected void saveTabState(StateMap state) {
        // A bound widget that is not a Text is cast to ViewerSettings; bindParameter admits only
        // these two types.
        parameters.forEach((key, widget) -> state.put(key,
                widget instanceof Text ? ((Text) widget).getText() : ((ViewerSettings) widget).getText()));
    }

    public void fillState(StateMap state) {
        // Bound texts are put after the panel's own values, so for a key used by both, the
        // widget's text is put last.
        saveNavigationState(state);
        saveTabState(state);
    }

    /** Sets the bound widgets' texts saved in the state. */
    protected void restoreState(StateMap state) {
        parameters.forEach((key, widget) -> {
            // Keys missing from the state, or holding a non-String value, leave the widget as it
            // is.
            if (state.get(key) instanceof String saved) {
                if (widget instanceof Text) {
                    ((Text) widget).setText(saved);
                } else {
                    ((ViewerSettings) widget).setText(saved);
                }
            }
        });
    }

    /** Restores from the state being restored, if any. */
    protected void loadState() {
        // Null means no state is being restored, and the widgets keep their texts.
        StateMap current = NavigationHandler.getCurrent();
        if (current != null) {
            restoreState(current);
        }
    }
}
