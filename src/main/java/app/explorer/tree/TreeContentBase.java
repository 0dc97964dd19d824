/*
 * Base content provider for the tree viewer that keeps its top-level items in a synchronized list,
 * handed out directly by getItems.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class TreeContentBase implements ITreeContentProvider {

	final protected List items = Collections.synchronizedList(new ArrayList());

	public List getItems() {
		return items;
	}
}
