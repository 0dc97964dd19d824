/*
 * Gives each preferences page a life cycle for its host dialog: load builds the controls once,
 * activate refreshes them on every showing, and saveSettings and resetSettings store or restore
 * values. Subclasses override the empty hooks they need. Each page also keeps a list of searchable
 * texts, each tied to an overlay on the control that shows it. search marks every overlay on or
 * off and reports whether any text matched.
 */
package t3.utils.gui.license;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.preferences.sections.HighlightOverlay;

/**
 * A page of the preferences dialog. It is built the first time it is loaded: createContents makes
 * the page's control, {@link #content}, in the parent given to the constructor. The page lists
 * the texts a search may find on it, each with the control that shows it; a search highlights the
 * controls whose text matches.
 */
public abstract class SectionPage {

    protected final Composite parent;
    /**
     * Stays null until createContents assigns it. The host dialog uses it to tell built pages from
     * unbuilt ones, so subclasses must set it while building.
     */
    protected Composite content;
    /**
     * Each entry pairs a text with the overlay that highlights its control; an entry is only ever
     * added once.
     */
    private final List<Pair<String, HighlightOverlay>> searchEntries = new ArrayList<>();

    protected SectionPage(Composite parent) {
        this.parent = parent;
    }

    /** Builds the page's controls, once. */
    public void load() {
        if (content == null) {
            // Once content exists, later calls do nothing, so a page keeps its controls and their
            // state for the life of the dialog.
            createContents(parent);
        }
    }

    protected abstract void createContents(Composite parent);

    /** Called each time the page is shown. */
    public void activate() {
        refreshContent();
    }

    /** Brings the page's controls up to date; nothing by default. */
    protected void refreshContent() {
    }

    /** Stores what the page shows; nothing by default. */
    public void saveSettings() {
    }

    /** Shows the stored values again; nothing by default. */
    protected void reloadSettings() {
    }

    /** Puts the page back as the stored values say. */
    public void resetSettings() {
        // Reset loads the stored values into the existing controls rather than rebuilding the
        // page.
        reloadSettings();
    }

    /** Lists a text the search may find on this page, with the control that shows it. */
    protected void addSearchEntry(Supplier<Pair<String, Control>> entry) {
        Pair<String, Control> pair = entry.get();
        // An entry with the same text and the very same control (compared by identity) is skipped,
        // so repeated calls never stack overlays on one control.
        if (searchEntries.stream().noneMatch(e -> matches(e, pair))) {
            // The overlay is given the page's content, which is null if the entry is added before
            // content is assigned.
            searchEntries.add(new Pair<>(pair.getKey(), new HighlightOverlay(pair.getValue(), content)));
        }
    }

    /** Takes a text off the search list, with its highlight. */
    protected void removeSearchEntry(Supplier<Pair<String, Control>> entry) {
        Pair<String, Control> pair = entry.get();
        searchEntries.removeIf(e -> {
            if (matches(e, pair)) {
                // The highlight is turned off before the entry goes, so a removed text leaves no
                // mark on its control.
                e.getValue().setHighlighted(false);
                return true;
            }
            return false;
        });
    }

    /**
     * Highlights the controls whose text holds the term (none for a blank term) and tells whether
     * any did.
     */
    public boolean search(String term) {
        // Trimmed and lowercased with the root locale, so "  FONT " finds "Font size" in any user
        // locale.
        String wanted = term.trim().toLowerCase(Locale.ROOT);
        boolean found = false;
        for (Pair<String, HighlightOverlay> entry : searchEntries) {
            // A blank term turns every highlight off, which is how clearing the search box clears
            // the marks.
            boolean hit = !wanted.isEmpty() && entry.getKey().toLowerCase(Locale.ROOT).contains(wanted);
            entry.getValue().setHighlighted(hit);
            // The loop never stops early, because every overlay must be set on or off, not just
            // those before the first hit.
            found |= hit;
            // The parent is redrawn so a highlight change shows at once; controls already disposed
            // are skipped.
            if (!entry.getValue().getControl().isDisposed()) {
                entry.getValue().getControl().getParent().redraw();
            }
        }
        return found;
    }

    /** A page that says its settings are not part of this build yet. */
    protected static Composite notBuilt(Composite parent, String title) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout());
        new Label(page, SWT.WRAP).setText(title + " settings are not part of this build yet.");
        return page;
    }

    private static boolean matches(Pair<String, HighlightOverlay> entry, Pair<String, Control> pair) {
        // Compares the control by identity, so two controls with the same text remain separate
        // entries.
        return entry.getKey().equals(pair.getKey()) && entry.getValue().getControl() == pair.getValue();
    }

    /** Like {@link #addSearchEntry(Supplier)}, for the panels a page holds. */
    public void addItem(Supplier<Pair<String, Control>> entry) {
        // Same check and storage as addSearchEntry, reachable from outside the page's subclasses.
        addSearchEntry(entry);
    }
}
