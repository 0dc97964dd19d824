/*
 * Lets a drag start from the share tree only when every selected node is of the same class and
 * yields a drag name. It then hands those names to a text drop as one string joined by
 * underscores.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class ItemDragSource extends DragSourceAdapter
{
	final List dragNames;
	final ShareTreeView owner;

	ItemDragSource(ShareTreeView o)
	{
		this.owner = o;
		dragNames  = new ArrayList();
	}

	public @Override void dragStart(final DragSourceEvent e)
	{
		TreeNode skip = null;

		dragNames.clear();

		// all dragged nodes must be of the same type and have a name
		for (TreeNode n : (List<TreeNode>) owner.viewer.getStructuredSelection().toList())
		{
			String name = owner.getDragName(n);

			if ((skip != null && !skip.getClass().equals(n.getClass()))
			||  name == null)
			{
				dragNames.clear();
				e.doit = false;
				return;
			}

			dragNames.add(name);
			skip = n;
		}

		// An empty selection also cancels the drag, because no names were collected.
		e.doit = !dragNames.isEmpty();
	}

	public @Override void dragSetData(final DragSourceEvent e)
	{
		// With owner prefix p and names a and b, the text is p_a_b.
		if (TextTransfer.getInstance().isSupportedType(e.dataType))
			e.data = owner.prefix+"_"+String.join("_", dragNames);
	}
}
