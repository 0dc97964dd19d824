/*
 * Checkbox tree for picking shared items and their copy options, with Select all and Deselect all
 * tool buttons. The superclass builds the control through the overridden factory methods.
 * createViewer must have run by the time super returns, because the constructor then wraps the
 * viewer in a CheckStateManager and sends every check event through it. A background thread sets
 * the initial check state of each node. getSelectedCopyOptions reads the checked items on the
 * display thread and pairs each with its resolved copy option.
 */
package t3.m.c.sharing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.viewers.CheckStateManager;
import app.sharing.model.ConnectionType;
import t3.sharing.dialogs.credentials.CopyOption;
import app.explorer.tree.TreeNode;
import t3.utils.NamedThread;
import t3.utils.gui.CustomCheckboxTreeViewer;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.widgets.TreeAdapter;
import t3.utils.widgets.TreeColumnFactory;
import t3.utils.widgets.WidgetFactories;

public class SharedFolderTree extends CopyOptionsTree {
	private CheckboxTreeViewer checkboxTreeViewer;
	final CheckStateManager checkStateManager;
	protected ToolItem selectAllItem;
	protected ToolItem deselectAllItem;

	/**
	 * Every getSelectedCopyOptions call clears and refills this same map and returns it, so an
	 * earlier returned reference changes too.
	 */
	public Map<TreeNode, CopyOption> selectedCopyOptions = new HashMap<>();

	@Override
	protected TreeColumnLayout createColumnLayout() {
		return new SharedFolderColumnLayout();
	}

	@Override
	protected TreeViewer createViewer(Tree tree) {
		// Kept in a field so the constructor and isChecked can reach the checkbox API.
		checkboxTreeViewer = new CustomCheckboxTreeViewer(tree);
		return checkboxTreeViewer;
	}

	public SharedFolderTree(Composite parent, final ConnectionType kind) {
		super(parent, kind, new SharedFolderContentProvider(kind));
		checkStateManager = new CheckStateManager(checkboxTreeViewer);
		checkboxTreeViewer.addTreeListener(new SharedFolderTreeListener(this));
		// User toggles go through CheckStateManager.setChecked rather than straight to the viewer.
		checkboxTreeViewer.addCheckStateListener(e -> checkStateManager.setChecked((TreeNode) e.getElement(), e.getChecked()));
		// Runs off the calling thread. pop takes from the front and addAll appends, so nodes are
		// visited level by level, and updateCheckState is called with false for every node,
		// folders included.
		new NamedThread(() -> {
			Deque<TreeNode> treeItems = new ArrayDeque(contentProvider.getItems());
			TreeNode root;
			while (!treeItems.isEmpty()) {
				root = treeItems.pop();
				if (!root.getChildren().isEmpty()) {
					treeItems.addAll(root.getChildren());
				}
				checkStateManager.updateCheckState(root, false);
			}
		}, "Rtree").start();
		setLayoutDeferred(true);
	}

	@Override
	protected boolean isChecked(Object treeItem) {
		return checkboxTreeViewer.getChecked(treeItem);
	}

	@Override
	protected void checkNode(TreeNode item) {
		checkStateManager.setChecked(item, true);
	}

	@Override
	protected Composite createControl() {
		// The toolbar is created before the superclass builds the rest of the control.
		createToolBar(this);
		return super.createControl();
	}

	@Override
	protected Tree createTree(Composite parent) {
		Tree tree = (Tree) WidgetFactories.TREE.create(parent);
		tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		return tree;
	}

	@Override
	protected TreeColumnFactory createTreeColumnBuilder() {
		return new TreeColumnBuilder(this, kind);
	}

	@Override
	protected TreeAdapter createContentAdapter(TreeViewer treeViewerForAdapter) {
		return new SharedFolderTreeAdapter(this, treeViewerForAdapter);
	}

	private void createToolBar(Composite parent) {
		ToolBar toolBar = (ToolBar) WidgetFactories.TOOL_BAR.create(parent);
		toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		toolBar.setLayout(GridLayoutBuilder.create().build());

		selectAllItem = new ToolItem(toolBar, SWT.PUSH);
		selectAllItem.setText("Select all");
		selectAllItem.setImage(IconLoader.get(ButtonKind.SelectAll));
		selectAllItem.addSelectionListener(new SelectAllListener(this));

		deselectAllItem = new ToolItem(toolBar, SWT.PUSH);
		deselectAllItem.setText("Deselect all");
		deselectAllItem.setImage(IconLoader.get(ButtonKind.DeselectAll));
		deselectAllItem.addSelectionListener(new DeselectAllListener(this));
	}

	@Override
	protected TreeViewerColumn createNameColumn(TreeViewer treeViewer, TreeColumnLayout columnLayout) {
		TreeViewerColumn column = super.createNameColumn(treeViewer, columnLayout);
		column.getColumn().setText("Name");
		return column;
	}

	@Override
	protected TreeViewerColumn createConnectionColumn(TreeViewer treeViewer, TreeColumnLayout columnLayout) {
		TreeViewerColumn column = null;
		// MongoDB and SQL connections get a copy operation column and tasks a connection mapping
		// column; any other kind gets null.
		if (this.kind == ConnectionType.MONGODB_CONNECTION
				|| this.kind == ConnectionType.SQL_CONNECTION) {
			column = super.createConnectionColumn(treeViewer, columnLayout);
			column.getColumn().setText("Copy Operation");
		} else if (this.kind == ConnectionType.TASK) {
			column = super.createConnectionColumn(treeViewer, columnLayout);
			column.getColumn().setText("Connection mapping");
		}
		return column;
	}

	public Map<TreeNode, CopyOption> getSelectedCopyOptions() {
		selectedCopyOptions.clear();
		// syncExec runs the walk on the display thread and waits for it, so the map is filled
		// before it is returned.
		DisplayUtils.syncExec(() -> {
		 	if(tree != null) {
				TreeItem[] rootItems = tree.getItems();
				for (TreeItem item : rootItems) {
					collectCheckedItems(item);
				}
			}
		});
		return selectedCopyOptions;
	}

	/**
	 * Depth-first over every item. Children are visited even when their parent is unchecked.
	 * Checked nodes without a parent are never collected. Checked nodes with no stored option take
	 * their folder's option.
	 */
	private void collectCheckedItems(TreeItem item) {
		if (item.getChecked()) {
			if(item.getData() instanceof TreeNode) {
				TreeNode node = (TreeNode) item.getData();
				if(node.getParent()!=null) {
					// getCopyOption also stores inherited options for this node and its ancestors
					// in copyOptions.
					selectedCopyOptions.put(node, getCopyOption(node));
				}
			}
		}
		TreeItem[] children = item.getItems();
		for (TreeItem child : children) {
			collectCheckedItems(child);
		}
	}
}
