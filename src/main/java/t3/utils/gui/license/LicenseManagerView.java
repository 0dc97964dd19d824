/*
 * Builds a two-pane dialog: a tree of settings sections beside a stack of pages, where only the
 * chosen page is visible. The sections come from one node built here for licences, followed by the
 * roots that SymbolDisplayPart builds into a CategoryIndex. Choosing a node, from the tree or from
 * code, calls show, which builds the page when first needed and brings it to the top of the stack.
 * Search runs on every keystroke: it asks each page to highlight matching controls, filters the
 * tree, and jumps to the first hit. Buttons act on pages through SectionPage: Reset on the shown
 * page, Apply and OK on every built page.
 */
package t3.utils.gui.license;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.activation.ActivationException;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.license.panel.LicenseFacade;
import t3.utils.gui.license.panel.LicensePanel;
import t3.utils.gui.dialogs.preferences.sections.SymbolDisplayPart;
import t3.utils.gui.preferences.sections.CategoryIndex;
import t3.utils.gui.preferences.sections.CategoryNode;
import t3.utils.gui.preferences.sections.ProfileCard;
import t3.utils.gui.preferences.sections.Section;
import t3.utils.gui.preferences.sections.SettingsSection;

/**
 * The Preferences dialog (also the License Manager): the sections in a tree on the left, with a
 * search box that keeps the sections whose name or page text matches, with their relatives, and
 * highlights the matching controls; the page of the chosen section on the right. Its "Profile and
 * license" page shows the profile card and a card for each licence that this machine's licence
 * sources give, and lets the user activate an account or sign out. Apply and OK store what every
 * built page shows; Reset puts the shown page back as stored.
 */
public class LicenseManagerView extends Dialog {

    /**
     * CLIENT_ID and above are free for application buttons, so this ID cannot clash with OK,
     * Cancel or Proceed.
     */
    private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;

    /** The sections the search matched; {@link LicenseFilter} keeps them and their relatives. */
    final Set<CategoryNode> selectedNodes = new HashSet<>();
    /** The pages the search matched. */
    final Set<SectionPage> selectedPages = new HashSet<>();

    private final Section initialSection;
    /**
     * Root sections in tree order: the licence node first, then the index's roots. It is both the
     * tree's input and the starting point for allNodes.
     */
    private final List<CategoryNode> categories = new ArrayList<>();
    /**
     * Callbacks that other pages register through createPreferenceTree; they are all run after
     * every rebuild of the licence cards.
     */
    private final List<Runnable> licenseListeners = new ArrayList<>();
    /**
     * Keeps the tree to the nodes search found. It reads selectedNodes and selectedPages from this
     * dialog, so it must see those sets already filled when the tree refreshes.
     */
    private final LicenseFilter filter = new LicenseFilter(this);
    private CategoryIndex index;
    private TreeViewer tree;
    private Composite pages;
    /**
     * The node whose page is on top, set by show; Reset acts on this page only.
     */
    private CategoryNode shown;

    /** The dialog, opening on the "Profile and license" page. */
    public LicenseManagerView(Shell shell) {
        this(shell, SettingsSection.PROFILE_AND_LICENSE);
    }

    /** The dialog, opening on the given section's page. */
    public LicenseManagerView(Shell shell, Section initialSection) {
        super(shell);
        this.initialSection = initialSection;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        SashForm sash = new SashForm(area, SWT.HORIZONTAL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 860;
        data.heightHint = 520;
        sash.setLayoutData(data);

        Composite left = new Composite(sash, SWT.NONE);
        left.setLayout(new GridLayout());
        Text search = new Text(left, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        search.setMessage("Search");
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tree = new TreeViewer(left, SWT.SINGLE | SWT.BORDER);
        tree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pages = new Composite(sash, SWT.NONE);
        pages.setLayout(new StackLayout());
        // Gives the tree a quarter of the width and the pages three quarters.
        sash.setWeights(1, 3);

        // The licence node is built here rather than by the index, so its page is a LicensesPage
        // on the same stack as the others.
        CategoryNode profile = new CategoryNode(SettingsSection.PROFILE_AND_LICENSE, new LicensesPage(pages));
        index = SymbolDisplayPart.createPreferenceTree(pages, this::select, licenseListeners::add);
        // The licence node is not built by the index, so its lowercased name is added as a keyword
        // by hand to let a name search find it.
        index.addKeywords(profile, profile.getName().toLowerCase(Locale.ROOT));
        categories.add(profile);
        categories.addAll(index.getRoots());
        tree.setContentProvider(new CategoryContentProvider());
        tree.setLabelProvider(new LicenseLabelProvider());
        tree.setInput(categories);
        // Both user clicks and setSelection in select come through here. Empty selections are
        // ignored, so the shown page stays when the filter hides the chosen node.
        tree.addSelectionChangedListener(e -> {
            Object node = ((IStructuredSelection) e.getSelection()).getFirstElement();
            if (node != null) {
                show((CategoryNode) node);
            }
        });
        // Every edit, including clearing the box with its cancel icon, searches again from
        // scratch.
        search.addModifyListener(e -> search(search.getText()));
        CategoryNode initial = index.findByCategory(initialSection);
        // Falls back to the licence node when the index has no node for the requested section.
        select(initial != null ? initial : profile);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, RESET_ID, "Reset", false);
        createButton(parent, IDialogConstants.PROCEED_ID, "Apply", false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == RESET_ID) {
            // Reset puts back only the page on screen; edits on other built pages stay until
            // Apply, OK or Cancel.
            shown.getPage().resetSettings();
        } else if (buttonId == IDialogConstants.PROCEED_ID) {
            // Apply stores every built page and keeps the dialog open; every other button, Cancel
            // included, goes to the JFace default handling.
            saveAll();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Pages are stored before the dialog closes, since closing disposes their controls. Cancel
        // skips this, so nothing is stored.
        saveAll();
        super.okPressed();
    }

    /** Stores what every page built so far shows. */
    private void saveAll() {
        for (CategoryNode node : allNodes()) {
            // A page with null content was never shown, so it has nothing new to store and is
            // skipped.
            if (node.getPage().content != null) {
                node.getPage().saveSettings();
            }
        }
    }

    private List<CategoryNode> allNodes() {
        List<CategoryNode> nodes = new ArrayList<>();
        // pop takes from the head and addAll appends at the tail, so nodes come out breadth-first:
        // all roots in tree order, then their children. This order decides which match search
        // shows first.
        Deque<CategoryNode> stack = new ArrayDeque<>(categories);
        while (!stack.isEmpty()) {
            CategoryNode node = stack.pop();
            nodes.add(node);
            stack.addAll(node.getChildren());
        }
        return nodes;
    }

    /**
     * Keeps in the tree the sections whose name holds the text or whose page shows it, with their
     * relatives, highlights the matching controls and shows the first match; all sections for an
     * empty text.
     */
    private void search(String text) {
        selectedNodes.clear();
        selectedPages.clear();
        for (CategoryNode node : allNodes()) {
            // Runs even for a blank text, because each page clears its highlights when asked to
            // search for a blank term. A page with no listed texts never matches here.
            if (node.getPage().search(text)) {
                selectedPages.add(node.getPage());
            }
        }
        if (text.isBlank()) {
            tree.resetFilters();
        } else {
            // Name matches come from the index using the trimmed text; page matches were gathered
            // just above. Both sets feed the filter.
            selectedNodes.addAll(index.search(text.trim()));
            tree.setFilters(filter);
        }
        tree.refresh();
        // Expanding everything shows every match, including those inside collapsed sections.
        tree.expandAll();
        // A page whose controls matched is preferred over a section that matched only by name,
        // taking the first in breadth-first order. When nothing matches, the shown page stays.
        allNodes().stream().filter(n -> selectedPages.contains(n.getPage())).findFirst()
                .or(() -> allNodes().stream().filter(selectedNodes::contains).findFirst())
                .ifPresent(this::select);
    }

    /** Shows the section's page and selects it in the tree. */
    private void select(CategoryNode node) {
        // The second argument makes the tree scroll to the node, which relies on getParent.
        // Setting the selection also fires the selection listener, so show runs from there too;
        // load builds only once, so the repeat only activates the page again.
        tree.setSelection(new StructuredSelection(node), true);
        show(node);
    }

    private void show(CategoryNode node) {
        shown = node;
        // load must come before reading content: an unbuilt page has null content, and a null top
        // control would leave the stack empty.
        node.getPage().load();
        node.getPage().activate();
        ((StackLayout) pages.getLayout()).topControl = node.getPage().content;
        // The stack layout switches the visible page only when laid out again.
        pages.layout(true, true);
    }

    /** The sections and their subsections. */
    private static final class CategoryContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // The input is always the categories list given to setInput.
            return ((List<?>) input).toArray();
        }

        @Override
        public Object[] getChildren(Object element) {
            CategoryNode node = (CategoryNode) element;
            // A leaf reports an empty array, so the tree shows no expand arrow for it.
            return node.hasChildren() ? node.getChildren().toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return ((CategoryNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return ((CategoryNode) element).hasChildren();
        }
    }

    /**
     * The licence cards, each with its details, and the Activate and Sign Out buttons; the cards
     * are drawn again after each change.
     */
    private final class LicensesPage extends SectionPage {

        LicensesPage(Composite parent) {
            super(parent);
        }

        @Override
        protected void createContents(Composite parent) {
            // Assigning content marks the page as built, so load will not build it again and
            // saveAll will include it.
            content = new Composite(parent, SWT.NONE);
            content.setLayout(new GridLayout());
            fill();
        }

        @SuppressWarnings("unchecked")
        private void fill() {
            // Every control is disposed first, so each fill rebuilds the page from scratch instead
            // of adding cards below the old ones.
            for (Control control : content.getChildren()) {
                control.dispose();
            }
            // A click on the profile card rebuilds the page, which shows the current licence state
            // again.
            new ProfileCard(content, MouseListener.mouseUpAdapter(e -> fill())).updateLicense(LicenseFacade.createLabelProvider());
            List<License> licenses = LicenseFacade.getLicenses(true);
            if (licenses.isEmpty()) {
                // Shown instead of cards when no licence is found; the Activate and Sign Out
                // buttons still follow below it.
                new Label(content, SWT.WRAP).setText("No license is known on this machine.");
            }
            for (License license : licenses) {
                // Each panel gets fill as its callback, so a change made on a card redraws the
                // whole page.
                LicensePanel.create(content, license, this::fill);
                Button details = new Button(content, SWT.PUSH);
                details.setText("Details...");
                // Each Details button holds its own licence's display text, captured when the page
                // was filled.
                details.addSelectionListener(new ShowDetailsListener(new LicenseMessage(license.getDisplayInfoString()), content));
            }
            Composite buttons = new Composite(content, SWT.NONE);
            buttons.setLayout(new GridLayout(2, true));
            Button activate = new Button(buttons, SWT.PUSH);
            activate.setText("Activate...");
            activate.addListener(SWT.Selection, e -> activateAccount());
            Button signOut = new Button(buttons, SWT.PUSH);
            signOut.setText("Sign Out");
            signOut.addListener(SWT.Selection, e -> {
                // Signing out clears the licence of the online source only, then redraws so the
                // change shows at once.
                LicenseFacade.getOnlineSource().clearLicense();
                fill();
            });
            content.layout(true, true);
            // Listeners run after the page is laid out again, on every rebuild, whether or not
            // anything changed.
            licenseListeners.forEach(Runnable::run);
        }

        /** Asks for the account's e-mail and password and activates it with the licence server. */
        private void activateAccount() {
            ActivationDialog dialog = new ActivationDialog(content.getShell());
            // Cancelling the dialog leaves the licences untouched and skips the redraw.
            if (dialog.open() != OK) {
                return;
            }
            // A one-element array lets the lambda hand an exception back, since a local variable
            // it uses must be effectively final.
            Exception[] failure = new Exception[1];
            // showWhile runs the activation on the UI thread with a busy cursor, so the window
            // stays blocked until the server answers.
            BusyIndicator.showWhile(content.getDisplay(), () -> {
                try {
                    LicenseFacade.getOnlineSource().activate(dialog.email, dialog.password, null);
                } catch (ActivationException | IOException e) {
                    failure[0] = e;
                }
            });
            if (failure[0] != null) {
                Logger.warn(failure[0], "Activation failed");
                // The error is logged and shown only after the busy cursor has gone.
                ErrorDialogs.showError(content.getShell(), "Activate", failure[0].getMessage());
            }
            // Redraws whether activation succeeded or failed, so the cards always show the state
            // after the attempt.
            fill();
        }
    }

    /** Asks for an account's e-mail and password. */
    private static final class ActivationDialog extends Dialog {

        private Text emailText;
        private Text passwordText;
        /**
         * Copies of the entered text, read by the licence page after the dialog has closed and its
         * text widgets are gone.
         */
        private String email;
        private String password;

        ActivationDialog(Shell shell) {
            super(shell);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Activate");
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            new Label(area, SWT.NONE).setText("E-mail:");
            emailText = new Text(area, SWT.BORDER);
            GridData wide = new GridData(SWT.FILL, SWT.CENTER, true, false);
            wide.widthHint = 260;
            emailText.setLayoutData(wide);
            new Label(area, SWT.NONE).setText("Password:");
            passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
            passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            return area;
        }

        @Override
        protected void okPressed() {
            // The e-mail is trimmed of stray spaces; the password is kept exactly as typed, since
            // spaces may belong to it.
            email = emailText.getText().trim();
            password = passwordText.getText();
            super.okPressed();
        }
    }
}
