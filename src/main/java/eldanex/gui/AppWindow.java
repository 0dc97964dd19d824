package eldanex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.AppInfo;
import t3.utils.connman.ConnectionManager;

/**
 * The main window and the program's entry point: a menu bar, a toolbar, a left panel that holds the
 * connection tree, and a tab area for the documents. There is one window; callers reach it through
 * the static {@link #getShell()} and {@link #getInstance()}.
 */
public class AppWindow {

    private static AppWindow instance;
    private static Shell shell;

    private final Display display;
    private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();
    private final AppCommands commands = new AppCommands(this);
    private final AppServices services = new AppServices(this);
    private Composite leftPanel;
    private CTabFolder tabFolder;
    private boolean closing;

    public AppWindow(Display display) {
        this.display = display;
        instance = this;
    }

    public static void main(String[] args) {
        Display.setAppName(AppInfo.getAppName());
        Display display = new Display();
        try {
            AppWindow window = new AppWindow(display);
            window.open();
            window.runEventLoop();
        } finally {
            display.dispose();
        }
    }

    public static Shell getShell() {
        return shell;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    public static AppWindow instance() {
        return getInstance();
    }

    /**
     * Creates the main shell with its menu bar, toolbar, left panel and tab area, and shows it.
     */
    public void open() {
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(AppInfo.getAppName());
        shell.setLayout(new GridLayout(1, false));
        shell.addListener(SWT.Close, e -> closing = true);
        shell.addListener(SWT.Dispose, e -> ConnectionManager.getInstance().getConnections()
                .forEach(ConnectionManager.getInstance()::disconnect));
        createMenuBar();
        createToolBar();

        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftPanel = new Composite(sash, SWT.BORDER);
        leftPanel.setLayout(new FillLayout());
        tabFolder = new CTabFolder(sash, SWT.BORDER | SWT.CLOSE);
        tabFolder.setMaximizeVisible(false);
        sash.setWeights(1, 3);

        shell.setSize(1200, 800);
        shell.open();
        Logger.info("{} started", AppInfo.getAppName());
    }

    /**
     * Runs the event loop until the main window is closed.
     */
    public void runEventLoop() {
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private void createMenuBar() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);

        Menu file = addMenu(bar, "&File");
        MenuItem connect = new MenuItem(file, SWT.PUSH);
        connect.setText("&Connect...\tCtrl+N");
        connect.setAccelerator(SWT.MOD1 | 'N');
        connect.addListener(SWT.Selection, e -> commands.getConnectCommand().execute());
        MenuItem recent = new MenuItem(file, SWT.CASCADE);
        recent.setText("&Recent Connections");
        Menu recentMenu = new Menu(recent);
        recent.setMenu(recentMenu);
        recentMenu.addMenuListener(new RecentMenuListener(new RecentMenuOwner(commands.getConnectCommand()), recentMenu, shell));
        new MenuItem(file, SWT.SEPARATOR);
        MenuItem exit = new MenuItem(file, SWT.PUSH);
        exit.setText("E&xit");
        exit.addListener(SWT.Selection, e -> shell.close());

        Menu view = addMenu(bar, "&View");
        MenuItem refresh = new MenuItem(view, SWT.PUSH);
        refresh.setText("&Refresh All\tF5");
        refresh.setAccelerator(SWT.F5);
        refresh.addListener(SWT.Selection, e -> refreshAll());

        Menu help = addMenu(bar, "&Help");
        MenuItem about = new MenuItem(help, SWT.PUSH);
        about.setText("&About " + AppInfo.getAppName());
        about.addListener(SWT.Selection, e -> showAbout());
    }

    private static Menu addMenu(Menu bar, String text) {
        MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(item);
        item.setMenu(menu);
        return menu;
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ToolItem connect = new ToolItem(toolBar, SWT.PUSH);
        connect.setText("Connect");
        connect.setToolTipText("Open the connection manager (Ctrl+N)");
        connect.addListener(SWT.Selection, e -> commands.getConnectCommand().execute());
        ToolItem refresh = new ToolItem(toolBar, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.setToolTipText("Refresh all (F5)");
        refresh.addListener(SWT.Selection, e -> refreshAll());
    }

    private void showAbout() {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText("About " + AppInfo.getAppName());
        box.setMessage(AppInfo.getAppName() + " " + AppInfo.getVersion()
                + "\nA desktop client for MongoDB.");
        box.open();
    }

    public AppCommands getCommands() {
        return commands;
    }

    public AppServices getServices() {
        return services;
    }

    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    public boolean isOpen() {
        return shell != null && !shell.isDisposed() && shell.isVisible() && !closing;
    }

    public boolean isClosing() {
        return closing;
    }

    /**
     * Lays the window out again after a part changed what it shows.
     */
    public void refresh() {
        if (isOpen()) {
            shell.layout(true, true);
        }
    }

    /**
     * Tells every part that shows server data to read it again, then refreshes the window.
     */
    public void refreshAll() {
        for (Runnable listener : refreshListeners) {
            listener.run();
        }
        refresh();
    }

    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(Runnable listener) {
        refreshListeners.remove(listener);
    }
}
