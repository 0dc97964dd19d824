package t3.utils.gui.license;

import org.eclipse.swt.widgets.Composite;

/**
 * A page of the License Manager. It is built the first time it is loaded: createContents makes the
 * page's control, {@link #content}, in the parent given to the constructor.
 */
public abstract class SectionPage {

    protected final Composite parent;
    protected Composite content;

    protected SectionPage(Composite parent) {
        this.parent = parent;
    }

    /** Builds the page's controls, once. */
    public void load() {
        if (content == null) {
            createContents(parent);
        }
    }

    protected abstract void createContents(Composite parent);
}
