/*
 * Holds at most one Link per NoticeKind and lays them out in a single-column grid; showing a kind
 * again disposes its old link first. Clicked hrefs come back through textHandler. A hide: href
 * hides the kind it names; an action href has its prefix stripped and the rest passed to every
 * action listener. After each change, the strip hides itself and is excluded from its parent's
 * grid when empty, and the parent is laid out again.
 */
package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.eldanex.gui.notices.NoticeKind;

/**
 * The strip of shell notices (truncated output, frozen or ended shell...), one line each; a link
 * {@code studio3t-action://name} in a notice hands the action name to the action listeners, and a
 * notice that can be hidden has a Hide link.
 */
public class ShellPanel extends Composite {

    /**
     * The href prefixes textHandler recognises; any other href is ignored.
     */
    private static final String ACTION = "studio3t-action://";

    private static final String HIDE = "hide:";

    private final Map<NoticeKind, Link> notices = new EnumMap<>(NoticeKind.class);
    private final List<Consumer<String>> actionListeners = new ArrayList<>();

    /**
     * Handles the href of a clicked notice link ({@link CommandSelectionListener}): {@code hide:KIND}
     * hides the notice of that kind, an action link goes to the action listeners.
     */
    final Consumer<String> textHandler = text -> {
        // A Hide href carries the kind's enum name, so valueOf turns it back into that kind.
        if (text != null && text.startsWith(HIDE)) {
            hideNotice(NoticeKind.valueOf(text.substring(HIDE.length())));
        } else if (text != null && text.startsWith(ACTION)) {
            String action = text.substring(ACTION.length());
            actionListeners.forEach(listener -> listener.accept(action));
        }
    };

    public ShellPanel(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        setLayout(layout);
        // Starts hidden, since no notice is shown yet.
        updateVisibility();
    }

    /** Adds a listener given the name of each action link clicked. */
    public void addActionListener(Consumer<String> listener) {
        actionListeners.add(listener);
    }

    /** Shows the notice of the kind with the message (which may hold links), in place of an older one. */
    public void showNotice(NoticeKind kind, String message, boolean canHide) {
        // Removing the kind first keeps one link per kind and disposes the one being replaced.
        hideNotice(kind);
        Link link = new Link(this, SWT.WRAP);
        link.setText(message + (canHide ? "  <a href=\"" + HIDE + kind.name() + "\">Hide</a>" : ""));
        link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        link.addSelectionListener(new CommandSelectionListener(this));
        notices.put(kind, link);
        updateVisibility();
    }

    /** Hides the notice of the kind, if shown. */
    public void hideNotice(NoticeKind kind) {
        Link link = notices.remove(kind);
        if (link != null) {
            link.dispose();
            updateVisibility();
        }
    }

    /** Whether the notice of the kind is shown. */
    public boolean isNoticeShown(NoticeKind kind) {
        return notices.containsKey(kind);
    }

    private void updateVisibility() {
        // exclude stops the empty strip from taking space in a GridLayout parent, where setVisible
        // alone would leave a gap; layout(true, true) then recomputes the parent and its children.
        if (getLayoutData() instanceof GridData) {
            ((GridData) getLayoutData()).exclude = notices.isEmpty();
        }
        setVisible(!notices.isEmpty());
        getParent().layout(true, true);
    }
}
