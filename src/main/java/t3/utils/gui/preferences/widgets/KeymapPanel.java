/*
 * Shows a tree of ActionCategory nodes and ShortcutEntry leaves built by KeymapContent, and keeps
 * the on/off state in shortcutManager. reloadSettings loads the disabled commands from Preferences
 * into the manager, the Shortcut column and the context menu read that state back, and
 * saveSettings writes the manager's disabled set as command names. The context menu is rebuilt on
 * every selection change, so it always matches the selected node.
 */
package t3.utils.gui.preferences.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.keymap.ShortcutEntry;
import t3.utils.keymap.ShortcutManager;
import t3.utils.prefs.Preferences;
import t3.utils.shortcut.ActionCategory;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.gui.license.SectionPage;

/**
 * The Keymap page: every command with its shortcut, by category. The context menu of a command
 * turns its shortcut off or on again; a shortcut turned off no longer runs its command once the
 * page is saved.
 */
public class KeymapPanel extends SectionPage {

    /**
     * The page's working copy of which commands are off; Preferences changes only in saveSettings.
     */
    final ShortcutManager shortcutManager = new ShortcutManager();
    private TreeViewer viewer;

    public KeymapPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        Label hint = new Label(content, SWT.WRAP);
        hint.setText("Right-click a command to turn its shortcut off or on.");
        addSearchEntry(() -> new Pair<>("keyboard shortcuts", hint));
        viewer = new TreeViewer(content, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TreeViewerColumn action = new TreeViewerColumn(viewer, SWT.NONE);
        action.getColumn().setText("Action");
        action.getColumn().setWidth(320);
        action.setLabelProvider(new TreeLabelProvider(this));
        TreeViewerColumn keys = new TreeViewerColumn(viewer, SWT.NONE);
        keys.getColumn().setText("Shortcut");
        keys.getColumn().setWidth(160);
        keys.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Category rows have no shortcut, so their cell stays blank.
                if (!(element instanceof ShortcutEntry entry)) {
                    return "";
                }
                // A disabled command shows "(off)" instead of its key combinations; the
                // combinations themselves are not changed.
                return shortcutManager.isEnabled(entry) ? entry.getCommand().formatKeyCombinations() : "(off)";
            }
        });
        viewer.setContentProvider(new KeymapContent());
        Menu menu = new Menu(viewer.getTree());
        new ContextMenuHandler(this, viewer, menu);
        viewer.addSelectionChangedListener(e -> {
            // Old items are disposed first, so the menu never holds a stale toggle for a
            // previously selected command; selecting a category leaves the menu empty.
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            Object node = ((IStructuredSelection) e.getSelection()).getFirstElement();
            if (node instanceof ShortcutEntry entry) {
                MenuItem toggle = new MenuItem(menu, SWT.PUSH);
                // The label is fixed when the menu is built, from the state at the time of
                // selection.
                toggle.setText(shortcutManager.isEnabled(entry) ? "Turn Shortcut Off" : "Turn Shortcut On");
                toggle.addSelectionListener(new RefreshNodeListener(this, entry, viewer));
            }
        });
        // Runs before setInput, so the manager holds the stored state before any label is asked
        // for.
        reloadSettings();
        viewer.setInput(ActionCategory.values());
    }

    @Override
    public void saveSettings() {
        Preferences.getInstance().setDisabledShortcuts(
                shortcutManager.getDisabled().stream().map(Enum::name).collect(Collectors.toSet()));
    }

    @Override
    protected void reloadSettings() {
        Set<ShortcutCommand> disabled = EnumSet.noneOf(ShortcutCommand.class);
        for (ShortcutCommand command : ShortcutCommand.values()) {
            // Only names that match a current command are kept: a stored name with no
            // ShortcutCommand constant is dropped, and is then lost at the next save.
            if (Preferences.getInstance().getDisabledShortcuts().contains(command.name())) {
                disabled.add(command);
            }
        }
        shortcutManager.setDisabled(disabled);
        viewer.refresh();
    }

    /** The categories that hold commands, nested as they are, with their commands. */
    private static final class KeymapContent implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // Ignores the input and takes the top-level categories straight from
            // ActionCategory.values(), leaving out those for which hasCommands is false.
            return Arrays.stream(ActionCategory.values()).filter(c -> c.getParent() == null && hasCommands(c)).toArray();
        }

        @Override
        public Object[] getChildren(Object element) {
            if (!(element instanceof ActionCategory category)) {
                return new Object[0];
            }
            List<Object> children = new ArrayList<>();
            // Subcategories come before the category's own commands, and each command is wrapped
            // in a new ShortcutEntry on every call.
            Arrays.stream(ActionCategory.values()).filter(c -> c.getParent() == category && hasCommands(c)).forEach(children::add);
            Arrays.stream(ShortcutCommand.values()).filter(s -> s.getCategory() == category).map(ShortcutEntry::new).forEach(children::add);
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            // Anything that is not a ShortcutEntry is taken to be an ActionCategory; a top-level
            // category returns its null parent.
            return element instanceof ShortcutEntry entry ? entry.getCommand().getCategory() : ((ActionCategory) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            // Every category reports children; the ones shown always have commands because
            // hasCommands filters the rest out.
            return element instanceof ActionCategory;
        }

        private static boolean hasCommands(ActionCategory category) {
            // True when at least one command's category satisfies equalsOrIsChildOf with this
            // category; a category for which it is false is hidden from the tree.
            return Arrays.stream(ShortcutCommand.values()).anyMatch(s -> s.getCategory().equalsOrIsChildOf(category));
        }
    }
}
