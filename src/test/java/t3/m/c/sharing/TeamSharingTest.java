package t3.m.c.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.explorer.tree.ConnectionItem;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/** Team Sharing's dialogs and item tree; ~/.eldanex is a temporary folder and no account is verified. */
class TeamSharingTest {

    @TempDir
    static Path home;
    private static String savedHome;
    private static Display display;
    private static Shell shell;

    @BeforeAll
    static void open() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterAll
    static void close() {
        shell.dispose();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void creatingASharedFolderWithoutAVerifiedAccountIsRefused() {
        StringBuilder told = new StringBuilder();
        long end = System.currentTimeMillis() + 20_000;
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog != shell && dialog.isVisible() && dialog.getText().equals("Eldanex")) {
                    for (var child : dialog.getChildren()) {
                        if (child instanceof Label label) {
                            told.append(label.getText());
                        }
                    }
                    dialog.close();
                    return;
                }
            }
            if (System.currentTimeMillis() < end) {
                display.timerExec(50, poll[0]);
            }
        };
        display.timerExec(50, poll[0]);
        assertEquals(Window.CANCEL, new CreateSharedFolderDialog().createSharedFolder(null));
        assertTrue(told.toString().contains("Team sharing needs a licence"), told.toString());
    }

    @Test
    void checkedConnectionsCarryTheCopyOptionOfTheirFolder() {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://localhost:27505");
        info.setUsername("ada");
        info.setName("shared-alpha");
        ConnectionRegistry.getInstance().save(info);
        try {
            SharedFolderTree tree = new SharedFolderTree(shell, ConnectionType.MONGODB_CONNECTION);
            runPending();
            tree.selectAllItem.notifyListeners(SWT.Selection, new Event());
            TreeNode root = (TreeNode) tree.getItems().get(0);
            TreeNode folder = (TreeNode) root.getChildren().iterator().next();
            tree.applyCopyOption(folder, CopyOption.COPY_USERNAME_IF_APPLICABLE, true);

            Map<TreeNode, CopyOption> chosen = tree.getSelectedCopyOptions();
            TreeNode node = chosen.keySet().stream().filter(n -> n.getName().equals("shared-alpha")).findFirst().orElseThrow();
            assertEquals(CopyOption.COPY_USERNAME, chosen.get(node));
            ConnectionInfo content = (ConnectionInfo) ((ConnectionItem) node).fetchContent().join();
            assertEquals("mongodb://ada@localhost:27505", chosen.get(node).sharedUri(content));
            tree.dispose();
        } finally {
            ConnectionRegistry.getInstance().remove(info.getId());
        }
    }

    private static void runPending() {
        while (display.readAndDispatch()) {
            // the tree shows its items by an asyncExec
        }
    }
}
