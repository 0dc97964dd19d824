/*
 * Groups static helpers that SWT code calls instead of going to Display or the widgets directly.
 * Most of the run helpers are aliases of asyncExec or syncExec. The ones that take a widget check
 * disposal both before posting and again when the task runs, since a widget can be disposed while
 * the task waits. Scaling divides the screen DPI by 96, and the factories build labels, tool
 * items, separators and menus with fixed styles.
 */
package t3.utils.swt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.theming.Theme;

/**
 * Static SWT helpers: dispose checks, running code on the display thread, DPI scaling and small
 * widget factories.
 */
public final class DisplayUtils {

    /** An anchor in a Link's text; group 1 is the href, group 2 the anchor text. */
    private static final Pattern ANCHOR = Pattern.compile(
            "<a(?:\\s+href=\"([^\"]*)\")?\\s*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private DisplayUtils() {
    }

    //// Dispose checks

    /** True if the widget is null or disposed. */
    public static boolean isDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    /** True if the widget is null or disposed. */
    public static boolean isNullOrDisposed(Widget widget) {
        return isDisposed(widget);
    }

    /** True if the tree is null or disposed. */
    public static boolean isTreeDisposed(Tree tree) {
        return isDisposed(tree);
    }

    /** True while the tree is alive, so a refresh can still be shown. */
    public static boolean needsRefresh(Tree tree) {
        return !isDisposed(tree);
    }

    /** True if the target is null or a disposed widget. */
    public static boolean isStale(Object target) {
        // An object that is not a widget counts as stale only when it is null.
        return target == null || (target instanceof Widget && ((Widget) target).isDisposed());
    }

    //// Display thread

    public static Display getDisplay() {
        // Display.getDefault creates the display when none exists, and the calling thread then
        // becomes its UI thread.
        return Display.getDefault();
    }

    /** Runs the task later on the display thread. */
    public static void asyncExec(Runnable task) {
        // Returns at once; the task runs when the UI thread next works through its event queue.
        Display.getDefault().asyncExec(task);
    }

    /** Runs the task later on the widget's display thread, skipped once the widget is disposed. */
    public static void asyncExec(Widget widget, Runnable task) {
        // widget.getDisplay would throw on a disposed widget, so this check comes before posting.
        if (isDisposed(widget)) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            // Checked again when the task runs, since the widget may be disposed while the task
            // waits in the queue.
            if (!widget.isDisposed()) {
                task.run();
            }
        });
    }

    /** Runs the task on the display thread and waits for it. */
    public static void syncExec(Runnable task) {
        // Blocks the caller until the UI thread has run the task.
        Display.getDefault().syncExec(task);
    }

    public static void runLater(Runnable task) {
        asyncExec(task);
    }

    public static void runLater(Widget widget, Runnable task) {
        asyncExec(widget, task);
    }

    /** Runs the task once the pending events, such as the current layout, have been handled. */
    public static void runDeferred(Runnable task) {
        // Posting through asyncExec puts the task behind the events already queued.
        asyncExec(task);
    }

    public static void runAsync(Runnable task) {
        asyncExec(task);
    }

    public static void runOnUiThread(Runnable task) {
        asyncExec(task);
    }

    public static void runInUi(Shell shell, Runnable task) {
        asyncExec(shell, task);
    }

    public static void runInShell(Shell shell, Runnable task) {
        asyncExec(shell, task);
    }

    /** Runs the task on the display thread and waits for it; on that thread it runs at once. */
    public static void runOnDisplay(Runnable task) {
        syncExec(task);
    }

    /** Like {@link #runOnDisplay(Runnable)}, skipped if the widget is disposed. */
    public static void runOnDisplay(Widget widget, Runnable task) {
        if (isDisposed(widget)) {
            return;
        }
        // Blocks the caller; the inner check covers a widget disposed between the check above and
        // the run.
        widget.getDisplay().syncExec(() -> {
            if (!widget.isDisposed()) {
                task.run();
            }
        });
    }

    /** Runs the task now, on the calling thread, if the widget is still alive. */
    public static void runIfNotDisposed(Widget widget, Runnable task) {
        // Unlike the helpers above, this never changes threads, so call it on the UI thread.
        if (!isDisposed(widget)) {
            task.run();
        }
    }

    /**
     * Runs the task on the widget's display thread: at once when already on it, otherwise later.
     * Nothing runs once the widget is disposed.
     */
    public static void runSafely(Widget widget, Runnable task) {
        if (isDisposed(widget)) {
            return;
        }
        // Compares the display's UI thread with the caller: on that thread the task runs before
        // this returns, on any other asyncExec queues it.
        if (widget.getDisplay().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            asyncExec(widget, task);
        }
    }

    public static void runSafely(Viewer viewer, Runnable task) {
        // The viewer's control serves for both the disposal check and the thread check.
        runSafely(viewer.getControl(), task);
    }

    /** Runs the task with the viewer's control not redrawing, so it repaints once at the end. */
    public static void withoutRedraw(Viewer viewer, Runnable task) {
        Control control = viewer.getControl();
        if (isDisposed(control)) {
            return;
        }
        control.setRedraw(false);
        try {
            task.run();
        } finally {
            // The finally block restores redraw even when the task throws, and it skips a control
            // the task disposed, since calling setRedraw on it would throw.
            if (!control.isDisposed()) {
                control.setRedraw(true);
            }
        }
    }

    //// Scaling

    /** Horizontal scale of the screen against 96 DPI, e.g. 1.5 at 144 DPI. */
    public static double getScaleX() {
        return Display.getDefault().getDPI().x / 96.0;
    }

    /** Vertical scale of the screen against 96 DPI. */
    public static double getScaleY() {
        return Display.getDefault().getDPI().y / 96.0;
    }

    public static int scaleX(int pixels) {
        // Rounds to the nearest pixel: 10 at a scale of 1.5 gives 15, and 3 at 1.25 gives 3.75,
        // which rounds to 4.
        return (int) Math.round(pixels * getScaleX());
    }

    public static int scaleY(int pixels) {
        return (int) Math.round(pixels * getScaleY());
    }

    /** Height of a text row: the line height plus 2 scaled px above and below. */
    public static int heightFor(int lineHeight) {
        // scaleY(4) is 4 at 96 DPI and 6 at 144 DPI, so a 15-pixel line gives 19 or 21.
        return lineHeight + scaleY(4);
    }

    //// Focus, shells and tabs

    /** True if the keyboard focus is on the control or one of its descendants. */
    public static boolean hasFocusWithin(Control control) {
        if (isDisposed(control)) {
            return false;
        }
        Control focus = control.getDisplay().getFocusControl();
        // Climbs the parent chain from the focused control; reaching the control means true, while
        // running past the top shell, or having no focus control at all, ends in null and false.
        while (focus != null && focus != control) {
            focus = focus.getParent();
        }
        return focus != null;
    }

    /** Fires a selection on the button as if it had been clicked. */
    public static void pressButton(Button button) {
        if (!isDisposed(button) && button.isEnabled()) {
            // notifyListeners only calls the Selection listeners with an empty event; it does not
            // change the button's own checked state.
            button.notifyListeners(SWT.Selection, new Event());
        }
    }

    /** Adds a cascade item with the text and image to the menu, and the menu it opens. */
    public static t3.utils.widgets.Submenu createSubmenu(Menu parent, String text, Image image) {
        // The CASCADE style is what lets the item carry a drop-down menu.
        MenuItem item = new MenuItem(parent, SWT.CASCADE);
        item.setText(text);
        item.setImage(image);
        Menu menu = new Menu(item);
        item.setMenu(menu);
        return new t3.utils.widgets.Submenu(item, menu);
    }

    /** Restores the shell if minimized and makes it the active shell. */
    public static void activateShell(Shell shell) {
        if (isDisposed(shell)) {
            return;
        }
        shell.setMinimized(false);
        // setActive asks the window manager to activate the shell, where bringToFront uses
        // forceActive to insist.
        shell.setActive();
    }

    /** Restores the shell if minimized and forces it in front of other windows. */
    public static void bringToFront(Shell shell) {
        if (isDisposed(shell)) {
            return;
        }
        shell.setMinimized(false);
        shell.forceActive();
    }

    /** The tab whose control is the given control or one of its ancestors, or null. */
    public static CTabItem findTabItem(Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            // At each level, checks whether the parent is a tab folder and which of its tabs shows
            // this level, so a control nested deep inside a tab still finds that tab; with nested
            // folders the innermost tab wins.
            if (c.getParent() instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) c.getParent()).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    //// Widget factories

    public static Button checkbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    public static Button createCheckbox(Composite parent) {
        return checkbox(parent);
    }

    /** Adds an info icon that shows the text as its tooltip. */
    public static void addInfoIcon(Composite parent, String text) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setImage(IconLoader.load(ButtonKind.Info));
        icon.setToolTipText(text);
    }

    public static void infoText(Composite parent, String text) {
        addInfoIcon(parent, text);
    }

    public static void addHelp(Composite parent, String text) {
        addInfoIcon(parent, text);
    }

    /** A flat tool bar with one info item whose tooltip is the text wrapped at the given width. */
    public static ToolBar createInfoToolBar(Composite parent, String text, int width) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconLoader.load(ButtonKind.Info));
        item.setToolTipText(wrap(toolBar, text, width));
        return toolBar;
    }

    /** Breaks each paragraph into lines no wider than width pixels, where the words allow. */
    private static String wrap(Control control, String text, int width) {
        // A GC made on the control measures with the control's font; it holds a native resource,
        // hence the dispose in finally.
        GC gc = new GC(control);
        try {
            StringBuilder out = new StringBuilder();
            // The -1 limit keeps trailing empty paragraphs, so blank lines at the end survive.
            for (String paragraph : text.split("\n", -1)) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                String line = "";
                for (String word : paragraph.split(" ")) {
                    String candidate = line.isEmpty() ? word : line + ' ' + word;
                    // A line breaks only when it already holds a word, so a word wider than width
                    // stands alone, unbroken. E.g. if "alpha beta" fits but "alpha beta gamma"
                    // does not, the paragraph becomes "alpha beta" and "gamma".
                    if (!line.isEmpty() && gc.textExtent(candidate).x > width) {
                        out.append(line).append('\n');
                        line = word;
                    } else {
                        line = candidate;
                    }
                }
                out.append(line);
            }
            return out.toString();
        } finally {
            gc.dispose();
        }
    }

    /** Adds an empty label, leaving a blank cell. */
    public static void addSpacer(Composite parent) {
        // Fills one cell of a grid layout, moving the next control along.
        new Label(parent, SWT.NONE);
    }

    public static void spacer(Composite parent) {
        addSpacer(parent);
    }

    /** Adds blank space of the given width to the tool bar. */
    public static void addSpacer(ToolBar toolBar, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        // A separator item with a control shows that control, here an empty label, in place of the
        // line, and setWidth sizes it.
        item.setControl(new Label(toolBar, SWT.NONE));
        item.setWidth(width);
    }

    /** Adds a horizontal separator line that fills the width of a GridLayout parent. */
    public static void addSeparator(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public static void addSeparator(ToolBar toolBar) {
        // The default separator style draws a divider between tool items.
        new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /** Adds a separator item of the given width to the tool bar. */
    public static ToolItem createSeparator(ToolBar toolBar, int width) {
        ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
        item.setWidth(width);
        return item;
    }

    /** Makes the menu the control's context menu. */
    public static void attachMenu(Control control, Menu menu) {
        control.setMenu(menu);
    }

    /** Opens the menu just below the tool item. */
    public static void showMenuBelow(ToolItem item, Menu menu) {
        Rectangle bounds = item.getBounds();
        // Item bounds are relative to the tool bar; toDisplay turns the item's bottom-left corner,
        // y plus height, into screen coordinates for the menu.
        Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }

    /** Gives the composite a one-column GridLayout without margins. */
    public static void applyDefaults(Composite composite) {
        GridLayout layout = new GridLayout();
        // GridLayout defaults to one column; only the outer margins are cleared, so the spacing
        // between cells remains.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
    }

    /** Lets the composite fill the width of its GridLayout parent. */
    public static void prepareComposite(Composite composite) {
        // Fills the width and takes extra horizontal space, but keeps its own height at the top of
        // the cell.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    //// Links and painting

    /** Opens the link's first anchor in the system browser: its href, or else its text. */
    public static void openLink(Link link) {
        // Only the first anchor counts, matched without regard to case and across line breaks: for
        // <a href="docs">Help</a> the target is docs, and for <a>page</a>, which has no href, it
        // is page.
        Matcher matcher = ANCHOR.matcher(link.getText());
        if (!matcher.find()) {
            return;
        }
        String target = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        // Program.launch returns false when the system has no program for the target, and that is
        // only logged.
        if (!Program.launch(target)) {
            Logger.warn("Could not open link {}", target);
        }
    }

    /** Colours the link's anchors with the theme's "link" colour, when the theme has one. */
    public static void styleLink(Link link) {
        Color color = Theme.getNamedColor("link");
        if (color != null) {
            link.setLinkForeground(color);
        }
    }

    /** Draws a one-pixel border just inside the control's edges. */
    public static void drawBorder(GC gc, Control control, Color color) {
        Point size = control.getSize();
        gc.setForeground(color);
        // drawRectangle covers width plus one pixels, so the size minus one keeps the right and
        // bottom edges inside, e.g. columns 0 to 99 for a control 100 pixels wide.
        gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
    }

    //// Keys

    /** True if the key code is a printable character, not a control or special key. */
    public static boolean isCharacterKey(int keyCode) {
        // KEYCODE_BIT marks SWT's special keys such as arrows and function keys, and the ISO
        // control check drops keys such as Enter (13) and Escape (27), so 'a' passes and these do
        // not.
        return (keyCode & SWT.KEYCODE_BIT) == 0 && Character.isDefined(keyCode)
                && !Character.isISOControl(keyCode);
    }

    /** A new tab at the end of the folder. */
    public static CTabItem tabItem(CTabFolder folder, int style) {
        // The style goes straight to CTabItem, e.g. SWT.CLOSE for a tab that can be closed.
        return new CTabItem(folder, style);
    }
}
