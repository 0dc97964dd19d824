/*
 * Builds a colours page with one check box per enum constant in the given list, kept in a map from
 * constant to box. reloadSettings asks the supplier for the stored choice, falling back to the
 * defaults when it gives null, and ticks each box whose constant the choice contains; saveSettings
 * gathers the ticked constants' names into a new ViewDataType for the consumer. Copy links and
 * Restore defaults only change the boxes through the same show method, so nothing is stored until
 * saveSettings runs. Sync links must be added before the contents are built, since createContents
 * reads them once.
 */
package t3.utils.gui.dialogs.preferences.widgets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.dialogs.preferences.widgets.colors.ViewDataType;
import t3.utils.gui.dialogs.preferences.widgets.colors.ViewSyncLink;
import t3.utils.gui.license.SectionPage;

/**
 * A colours page: a check box for each data type (or syntax key) a view can show in colour. The
 * choice is read and stored through the page's supplier and consumer; links may copy another
 * view's current choice.
 */
public class ViewEditorPanel extends SectionPage {

    /**
     * Shown only in the heading label.
     */
    private final String viewName;
    /**
     * Used by Restore defaults and whenever the loader gives null.
     */
    private final ViewDataType defaults;
    /**
     * The order of this list is the order of the boxes and of the names getSelectedTypes returns.
     */
    private final List<? extends Enum<?>> types;
    private final Supplier<ViewDataType> loader;
    private final Consumer<ViewDataType> saver;
    /**
     * When false, added sync links are kept but no copy links are drawn.
     */
    private final boolean showLinks;
    /**
     * Read once, in createContents; links added later never appear.
     */
    private final List<ViewSyncLink> links = new ArrayList<>();
    /**
     * Insertion order follows the types list, so getSelectedTypes lists names in that order.
     */
    private final Map<Enum<?>, Button> boxes = new LinkedHashMap<>();

    public ViewEditorPanel(Composite parent, String viewName, ViewDataType defaults, List<? extends Enum<?>> types,
            Supplier<ViewDataType> loader, Consumer<ViewDataType> saver, boolean showLinks) {
        super(parent);
        this.viewName = viewName;
        this.defaults = defaults;
        this.types = types;
        this.loader = loader;
        this.saver = saver;
        this.showLinks = showLinks;
    }

    /** Adds links that copy another view's choice onto this page. */
    public void addSyncLinks(List<ViewSyncLink> syncLinks) {
        links.addAll(syncLinks);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        // Three equal columns: the heading spans all three and the boxes flow three per row.
        content.setLayout(new GridLayout(3, true));
        Label title = new Label(content, SWT.NONE);
        title.setText("Data shown in colour in the " + viewName + ":");
        title.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        for (Enum<?> type : types) {
            Button box = new Button(content, SWT.CHECK);
            // The box shows the constant's toString, while getSelectedTypes stores its name, so
            // the two may differ.
            box.setText(type.toString());
            boxes.put(type, box);
            // Each box is registered for searching under its text, paired with the box.
            addSearchEntry(() -> new Pair<>(box.getText(), box));
        }
        for (ViewSyncLink link : showLinks ? links : List.<ViewSyncLink>of()) {
            Link copy = new Link(content, SWT.NONE);
            copy.setText("<a>Copy from " + link.getViewName() + "</a>");
            // Copying only ticks the boxes from the other view's current selection; it is stored
            // only when saveSettings runs.
            copy.addListener(SWT.Selection, e -> show(link.getSelection()));
        }
        Button restore = new Button(content, SWT.PUSH);
        restore.setText("Restore defaults");
        // Restoring defaults likewise changes only the boxes until saveSettings runs.
        restore.addListener(SWT.Selection, e -> show(defaults));
        // Runs after all boxes exist, so they open showing the stored choice.
        reloadSettings();
    }

    /** The data types checked now. */
    public ViewDataType getSelectedTypes() {
        // Collects constant names in map order; with nothing ticked the result holds an empty
        // list.
        List<String> names = new ArrayList<>();
        boxes.forEach((type, box) -> {
            if (box.getSelection()) {
                names.add(type.name());
            }
        });
        return new ViewDataType(names);
    }

    @Override
    public void saveSettings() {
        // Whatever the boxes show at Apply is handed to the consumer, including changes made by
        // copy links or Restore defaults.
        saver.accept(getSelectedTypes());
    }

    @Override
    protected void reloadSettings() {
        ViewDataType stored = loader.get();
        // A null from the loader means nothing stored, so the defaults are shown.
        show(stored == null ? defaults : stored);
    }

    private void show(ViewDataType selection) {
        // Every box is set, so a constant missing from the selection is unticked rather than left
        // as it was.
        boxes.forEach((type, box) -> box.setSelection(selection.contains(type)));
    }
}
