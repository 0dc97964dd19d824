/*
 * Lets subclasses write only the styled text; the plain text JFace asks for is taken from it.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * A column label provider whose text is styled; the plain text is that of the styled one.
 */
public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    @Override
    public abstract StyledString getStyledText(Object element);

    @Override
    public String getText(Object element) {
        // getStyledText must not return null for any element, or this throws NullPointerException.
        return getStyledText(element).getString();
    }
}
