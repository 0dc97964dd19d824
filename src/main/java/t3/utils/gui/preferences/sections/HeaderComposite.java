package t3.utils.gui.preferences.sections;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite subclass used as the container of the profile card.
 *
 */
public class HeaderComposite extends Composite
{
    /**
     * Adds nothing to Composite; the type alone marks the profile card container.
     */
    public HeaderComposite(Composite parent, int style)
    {
        super(parent, style);
    }
}
