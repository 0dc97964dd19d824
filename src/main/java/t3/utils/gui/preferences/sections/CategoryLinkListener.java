/*
 * Forwards a click on a category link to the owning panel's selection handler, passing the node
 * bound when the link was created.
 */
package t3.utils.gui.preferences.sections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CategoryLinkListener extends SelectionAdapter
{
    final CategoryNode category;
    final LinkSectionPanel owner;


    CategoryLinkListener(LinkSectionPanel owner, CategoryNode category)
    {
        this.owner = owner;
        this.category = category;
    }


    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.selectionHandler.accept(category);
    }
}
