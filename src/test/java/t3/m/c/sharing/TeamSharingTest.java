/*
 * Tests Team Sharing's dialogs, folder tree and client calls against a TeamSharingStandIn server.
 * That server trusts tokens signed under a root certificate made by SharingTest. For the class,
 * user.home is a temporary folder, so connections saved through ConnectionRegistry land there, and
 * one static shell serves every test. The refusal test answers a message dialog from a display
 * timer while the create dialog runs its own loop. The other tests go through SharedFolderSettings
 * or RolesPage, and each member uses its own SharingClient to read back what the server stored.
 */
package t3.m.c.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import app.sharing.model.ShareRecord;
import app.sharing.model.SharedFolder;
import stubs.sharing.TeamSharingStandIn;
import t3.sharing.ShareRole;
import t3.sharing.dialogs.credentials.CopyOption;
import t3.sharing.explorer.SharedResource;
import t3.sharing.explorer.SharingClient;
import t3.sharing.explorer.SharingTest;
import t3.teamsharing.ui.sharing.roles.RolesPage;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/** Team Sharing's dialogs and item tree; ~/.eldanex is a temporary folder and no account is verified. */
class TeamSharingTest {

    @TempDir
    static Path home;
    private static String savedHome;
    /**
     * Static and created once in open, because the poll timer and the dialogs need one display
     * shared by all tests.
     */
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
        // Disposed before user.home is put back.
        shell.dispose();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void creatingASharedFolderWithoutAVerifiedAccountIsRefused() {
        // Collects the dialog's label text, because the dialog is closed before the assertions
        // run.
        StringBuilder told = new StringBuilder();
        // After 20 seconds the poll stops scheduling itself, so a dialog that never appears leaves
        // no timer running.
        long end = System.currentTimeMillis() + 20_000;
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell dialog : display.getShells()) {
                // Only a visible shell titled "Eldanex" counts, so other shells on the display are
                // passed over.
                if (dialog != shell && dialog.isVisible() && dialog.getText().equals("Eldanex")) {
                    // Only direct children are read, so the message has to be a Label placed right
                    // under the dialog shell.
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
        // Armed before createSharedFolder, whose dialog loop handles the timer while the call has
        // not yet returned.
        display.timerExec(50, poll[0]);
        // Dismissing the message ends the dialog with CANCEL and no folder is created.
        assertEquals(Window.CANCEL, new CreateSharedFolderDialog().createSharedFolder(null));
        assertTrue(told.toString().contains("Team sharing needs a licence"), told.toString());
    }

    @Test
    void aSharedFolderCreatedByTheDialogListsItsItemsAndMembers() throws Exception {
        // Saved before the settings page is built, so the tree lists this connection by its name.
        ConnectionInfo info = connection();
        KeyPair root = SharingTest.keys();
        // This certificate is the server's only trusted root, and the tokens below are signed with
        // its key pair.
        X509Certificate rootCert = SharingTest.certificate("Root", root, null);
        Composite area = new Composite(shell, SWT.NONE);
        try (TeamSharingStandIn standIn = new TeamSharingStandIn(0, Set.of(rootCert))) {
            // The client acts as the address named in its token.
            SharingClient ada = new SharingClient(standIn.getUrl(), SharingTest.token(root, rootCert, "ada@example.com"));
            SharedFolderSettings settings = new SharedFolderSettings();
            // Builds the fields and tree inside area, so it must run before any of them are used.
            settings.createControl(area);
            settings.getNameField().setValue("Shop team");
            settings.getMembersField().setValue("bob@example.com");
            chooseAll(settings.tree);

            // Creates the folder with the name, members and chosen tree items, then reads it back
            // through the same client.
            SharedFolder folder = settings.create(ada);
            List<SharedResource> items = ada.getFolderItems(folder.getId());
            assertEquals(List.of("shared-alpha"), items.stream().map(SharedResource::getName).toList());
            // The saved URI has no user, so the user name in the location comes from the copy
            // option that chooseAll set.
            assertEquals("mongodb://ada@localhost:27505", items.get(0).getDetails().getLocation());
            // The creator is listed first, then the member named in the members field.
            assertEquals(List.of("ada@example.com", "bob@example.com"),
                    ada.getMembers(folder.getId()).stream().map(ShareRecord::getOriginalEmail).toList());
        } finally {
            area.dispose();
            // Removed so this saved connection does not appear in the trees of later tests.
            ConnectionRegistry.getInstance().remove(info.getId());
        }
    }

    @Test
    void anAdminChangesAMembersRole() throws Exception {
        KeyPair root = SharingTest.keys();
        X509Certificate rootCert = SharingTest.certificate("Root", root, null);
        try (TeamSharingStandIn standIn = new TeamSharingStandIn(0, Set.of(rootCert))) {
            SharingClient ada = new SharingClient(standIn.getUrl(), SharingTest.token(root, rootCert, "ada@example.com"));
            SharingClient bob = new SharingClient(standIn.getUrl(), SharingTest.token(root, rootCert, "bob@example.com"));
            SharedFolder folder = ada.createSharedFolder("Shop team");
            // The member is invited read-only and accepts the invitation, so they appear in
            // getMembers and can list the folder.
            ada.inviteMember(folder.getId(), "bob@example.com", ShareRole.READONLY);
            bob.answer("invitations", bob.listInvitations().get(0).getId(), true);

            // Index 1 is the invited member, since the creator comes first.
            List<SharedFolderItem> rows = ada.getMembers(folder.getId()).stream().map(SharedFolderItem::new).toList();
            rows.get(1).setPermission(ShareRole.ADMIN);
            List<Exception> errors = new ArrayList<>();
            // Both a true result and an empty error list are required; errors::add collects the
            // failures reported during the change.
            assertTrue(RolesPage.applyRoles(ada, folder, rows.stream().map(SharedFolderItem::copy).toList(), errors::add, shell));
            assertEquals(List.of(), errors);
            // Read through the member's own client, so the role is the one the server stored.
            assertEquals(ShareRole.ADMIN, bob.listFolders().get(0).getRole());
        }
    }

    /** A saved connection with a user name, in the local store. */
    private static ConnectionInfo connection() {
        ConnectionInfo info = new ConnectionInfo();
        // The URI carries no user; the user name is set on its own, for the copy option to use.
        info.setUri("mongodb://localhost:27505");
        info.setUsername("ada");
        info.setName("shared-alpha");
        ConnectionRegistry.getInstance().save(info);
        return info;
    }

    /** Checks every item with "Select all" and lets the connections' folder copy user names. */
    private static Map<TreeNode, CopyOption> chooseAll(SharedFolderTree tree) {
        // The tree adds its items through asyncExec, so queued events are handled before the items
        // are read.
        runPending();
        tree.selectAllItem.notifyListeners(SWT.Selection, new Event());
        TreeNode root = (TreeNode) tree.getItems().get(0);
        // The copy option is set on the first child of the first root item.
        tree.applyCopyOption((TreeNode) root.getChildren().iterator().next(), CopyOption.COPY_USERNAME_IF_APPLICABLE, true);
        return tree.getSelectedCopyOptions();
    }

    private static void runPending() {
        // Returns as soon as the queue is empty, without sleeping.
        while (display.readAndDispatch()) {
            // the tree shows its items by an asyncExec
        }
    }
}
