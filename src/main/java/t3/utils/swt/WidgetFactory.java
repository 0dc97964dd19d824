/*
 * Each factory holds a function that builds one kind of control in a parent, and create runs it
 * anew, so every call gives a fresh widget. The public constants are the only instances, since the
 * constructor is private.
 */
package t3.utils.swt;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Creates the standard widgets of the application's panels.
 */
public final class WidgetFactory {

    /** A dropdown whose value is picked from its list. */
    public static final WidgetFactory COMBO = new WidgetFactory(p -> new Combo(p, SWT.DROP_DOWN | SWT.READ_ONLY));
    /** A dropdown whose value may also be typed, for names that may be missing from its list. */
    public static final WidgetFactory comboFactory = new WidgetFactory(p -> new Combo(p, SWT.DROP_DOWN));
    /** A flat tool bar with item texts right of their images. */
    public static final WidgetFactory TOOL_BAR = new WidgetFactory(p -> new ToolBar(p, SWT.FLAT | SWT.RIGHT));
    /** The factory of panel tool bars. */
    public static final WidgetFactory DEFAULT = TOOL_BAR;
    /**
     * DEFAULT and INSTANCE are the very TOOL_BAR object, so comparing them with == gives true.
     */
    public static final WidgetFactory INSTANCE = TOOL_BAR;

    private final Function<Composite, Control> creator;

    private WidgetFactory(Function<Composite, Control> creator) {
        this.creator = creator;
    }

    /**
     * @return A new widget of this factory's kind in parent.
     */
    public Control create(Composite parent) {
        return creator.apply(parent);
    }

    /**
     * @return A new tool bar in parent, whatever this factory's kind.
     */
    public Control createToolBar(Composite parent) {
        // Uses TOOL_BAR and ignores this factory's creator, so COMBO.createToolBar still gives a
        // tool bar.
        return TOOL_BAR.create(parent);
    }
}
