/*
 * Asks the user whether login details of the connections being shared should be copied, then
 * applies the chosen CopyOption to each connection. The constructor splits the given connections
 * into all and shareable ones and sizes the dialog by whether exactly one is shareable.
 * createDialogArea builds a radio button per option, plus a per-connection chooser when the number
 * of shareable connections is not one. open skips the dialog when nothing is shareable and
 * otherwise applies DO_NOT_COPY first. okPressed then reads the selected radio and applies its
 * option.
 */
package app.sharing.model;

import com.google.common.base.Predicates;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.sharing.dialogs.credentials.CopyOption;
import t3.sharing.dialogs.credentials.PerConnectionChooser;
import t3.utils.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.connman.ProxySource;
import t3.utils.gui.FontUtils;
import t3.utils.gui.PreferenceKeys;
import t3.utils.gui.dialogs.MenuStateFactory;

public class ShareConnectionsDialog extends MenuStateFactory {
    

    /**
     * Every connection passed in, in iteration order; okPressed and open apply options to each of
     * these.
     */
    final List<ProxySource> allConnections;
    /**
     * Connections that passed isShareable at construction; drives size, texts, the username
     * option's enabled state and the chooser's list.
     */
    final List<ProxySource> shareableConnections;
    /**
     * True only for exactly one shareable connection; zero or two or more give false.
     */
    final boolean singleConnection;
    Button doNotCopyButton;
    Button copyUsernameButton;
    /**
     * Stays null unless the password-copy flag was on when the dialog area was built, so okPressed
     * checks for null.
     */
    Button copyPasswordButton;
    /**
     * Created only in the multi-connection branch of createDialogArea, so null for a single
     * connection; the same holds for perConnectionChooser.
     */
    Button chooseEachButton;
    PerConnectionChooser perConnectionChooser;

    

    

    public ShareConnectionsDialog(Shell shell, Collection<ProxySource> connections) {
        super(shell);
        this.allConnections = connections.stream().toList();
        // isShareable reads feature flags here, so later flag changes do not alter this list.
        this.shareableConnections = connections.stream().filter(this::isShareable).toList();
        this.singleConnection = shareableConnections.size() == 1;
        // Example: one shareable connection gives 420 by 250, any other count gives 450 by 400.
        this.setDialogSize(
                this.singleConnection ? 420 : 450,
                this.singleConnection ? 250 : 400);
        // Only the single-connection dialog replaces the shell style, with trim and application
        // modality, keeping the default orientation.
        if (this.singleConnection) {
			this.setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
		}
        this.setTitle("Share connection details");
    }

    

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        Label descriptionLabel = new Label(area, SWT.WRAP);
        descriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        descriptionLabel.setFont(FontUtils.getFont(PreferenceKeys.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(GridLayoutBuilder.create().margins(0, 0, 10, 0).build());
        // The button area grabs vertical space only with several connections, where the chooser
        // sits below the radios.
        buttons.setLayoutData(GridDataBuilder.create().grab(true, !singleConnection).build());

        doNotCopyButton = new Button(buttons, SWT.RADIO);
        doNotCopyButton.setText(CopyOption.DO_NOT_COPY.getConnectionDisplayString());
        // Do-not-copy starts selected, so pressing OK without a change copies nothing.
        doNotCopyButton.setSelection(true);

        copyUsernameButton = new Button(buttons, SWT.RADIO);
        copyUsernameButton.setText(CopyOption.COPY_USERNAME.getConnectionDisplayString());
        // Copy-username is enabled only if every shareable connection has a username or saved
        // credentials; one without either disables it for all.
        copyUsernameButton.setEnabled(shareableConnections.stream().allMatch(Predicates.or(ProxySource::hasUsername, ProxySource::hasSavedCredentials)));

        // The password option exists only while the password-copy flag is on.
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            copyPasswordButton = new Button(buttons, SWT.RADIO);
            copyPasswordButton.setText(CopyOption.COPY_USERNAME_AND_PASSWORD.getConnectionDisplayString());
        }

        String descriptionText;
        if (this.singleConnection) {
            // singleConnection guarantees exactly one element, so index 0 exists.
            ProxySource connection = (ProxySource) shareableConnections.get(0);
            if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
                descriptionText = String.format(
                        "The connection %s has saved username and password. Would you like to copy them to the new resource?",
                        connection.getName());
            } else {
                descriptionText = String.format(
                        "When you share a connection, passwords are not copied to the server, but will still be available "
                                + "on this computer if you have stored them locally. You can choose to copy user names.");
            }
        } else {
            if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
                descriptionText =
                        "The connections you are pasting have saved username and password. Would you like to copy the connection credentials?";
            } else {
                descriptionText = "When you share a connection, passwords are not copied to the server, but will still be available "
                        + "on this computer if you have stored them locally. You can choose to copy user names.";
            }
            chooseEachButton = new Button(buttons, SWT.RADIO);
            chooseEachButton.setText("Let me choose for each connection");

            Composite chooserComposite = createChooserArea(buttons);
            perConnectionChooser = new PerConnectionChooser(chooserComposite, shareableConnections);
            // The new radio is not selected yet, so the chooser starts disabled.
            perConnectionChooser.setEnabled(chooseEachButton.getSelection());

            // SWT sends Selection to a radio both when it gains and when it loses selection, so
            // reading getSelection here also disables the chooser when another option is picked.
            chooseEachButton.addListener(SWT.Selection, e -> perConnectionChooser.setEnabled(chooseEachButton.getSelection()));
        }
        // The text is set after both branches because either may choose it.
        descriptionLabel.setText(descriptionText);

        return area;
    }

    

    @Override
    public int open() {
        // With no shareable connection no dialog appears, OK is returned and no option is applied.
        if (shareableConnections.isEmpty()) {
			return OK;
		}
        // DO_NOT_COPY is applied to every connection before showing, so cancelling or closing
        // leaves that option in place; okPressed may overwrite it.
        allConnections.forEach((Consumer<ProxySource>) CopyOption.DO_NOT_COPY::apply);
        return super.open();
    }

    /**
     * False whenever TEAM_SHARING is off; otherwise true with a username, or with a password while
     * the password-copy flag is on, since && binds tighter than ||. Example: both flags on, no
     * username, password stored gives true.
     */
    private boolean isShareable(ProxySource connection) {
        return FeatureFlags.TEAM_SHARING.isEnabled()
                && (connection.hasUsername() ||
                FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                        && connection.hasPassword());
    }

    @Override
    protected void okPressed() {
        // Radios are checked in this order and the first selected one decides the option for all
        // connections.
        if (doNotCopyButton.getSelection()) {
			allConnections.forEach((Consumer<ProxySource>) CopyOption.DO_NOT_COPY::apply);
		} else if (copyUsernameButton.getSelection()) {
			allConnections.forEach((Consumer<ProxySource>) CopyOption.COPY_USERNAME::apply);
		} else if (copyPasswordButton != null && copyPasswordButton.getSelection()) {
			allConnections.forEach((Consumer<ProxySource>) CopyOption.COPY_USERNAME_AND_PASSWORD::apply);
		} else if (chooseEachButton != null) {
			if (chooseEachButton.getSelection()) {
				// The chooser is asked for each connection's own option, which is then applied to
				// that connection.
				allConnections.forEach(
						(Consumer<ProxySource>) connection -> perConnectionChooser.getCopyOption(connection).apply(connection));
			}
		}
        // Options are applied before super.okPressed closes the dialog.
        super.okPressed();
    }

    private Composite createChooserArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // A left margin of 22 indents the chooser under the radio that enables it.
        composite.setLayout(GridLayoutBuilder.create().margins(22, 0, 0, 0).build());
        return composite;
    }
}
