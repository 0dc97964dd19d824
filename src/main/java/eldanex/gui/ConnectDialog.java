/*
 * Shows a JFace dialog with the saved connections on the left and a form for one connection on the
 * right. The form has server, TLS, proxy and SSH groups. List row 0 is always "(new connection)",
 * and row i+1 is saved.get(i), and deleting keeps the registry, saved and the list in step.
 * Selecting a row fills the form through show(). OK goes through okPressed(), which either takes
 * several saved rows as they are or writes the form into one ConnectionInfo through apply(). The
 * result is left in picked for the caller.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.proxy.ConnectionProxyParameters;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;

/**
 * The connection manager: lists the saved connections and edits one, or a new one given as a
 * MongoDB URI with its TLS, proxy and SSH tunnel settings. OK picks the connections to connect.
 */
class ConnectDialog extends Dialog {

	/**
	 * Placed above CLIENT_ID so that it does not collide with JFace's standard button ids.
	 * buttonPressed() handles it before calling super.
	 */
	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * A snapshot of the registry taken when the dialog is created. Its order fixes the mapping
	 * from list rows to connections.
	 */
	private final List<ConnectionInfo> saved = new ArrayList<>(ConnectionRegistry.getInstance().getAll());
	/**
	 * Filled only by okPressed(). getPicked() returns this list itself, not a copy.
	 */
	private final List<ConnectionInfo> picked = new ArrayList<>();
	private org.eclipse.swt.widgets.List list;
	private Text name, uri, password, tlsCa, tlsCert, proxyHost, proxyPort, sshHost, sshPort, sshUser, sshPassword, sshKey;
	private Button savePassword, readOnly, tlsAllowInvalid;
	private Combo proxyType, proxyProtocol;

	ConnectDialog(Shell parent) {
		super(parent);
	}

	List<ConnectionInfo> getPicked() {
		return picked;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Connection Manager");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
		listData.widthHint = 180;
		list.setLayoutData(listData);
		list.add("(new connection)");
		saved.forEach(info -> list.add(info.getDisplayName()));
		// The form always shows the first selected row, even when several rows are selected.
		list.addListener(SWT.Selection, e -> show(selected()));
		// Double-clicking a row acts as Connect.
		list.addListener(SWT.DefaultSelection, e -> okPressed());

		Composite form = new Composite(area, SWT.NONE);
		form.setLayout(new GridLayout(1, false));
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite server = group(form, "Server");
		name = field(server, "Name:");
		uri = field(server, "URI:");
		// This is only hint text. An empty field still gives the empty string to apply().
		uri.setMessage("mongodb://localhost:27017");
		password = field(server, "Password:", SWT.PASSWORD);
		savePassword = check(server, "Save the password");
		readOnly = check(server, "Read-only");

		Composite tls = group(form, "TLS (when the URI sets tls=true)");
		tlsCa = field(tls, "CA file (PEM):");
		tlsCert = field(tls, "Client certificate and key (PEM):");
		tlsAllowInvalid = check(tls, "Allow invalid certificates and host names");

		Composite proxy = group(form, "Proxy");
		proxyType = combo(proxy, "Proxy:", ProxyType.values());
		// Index 0 is SOCKS and index 1 is HTTP; show() and apply() rely on this order.
		proxyProtocol = combo(proxy, "Protocol:", new ProxyProtocol[] { ProxyProtocol.SOCKS, ProxyProtocol.HTTP });
		proxyHost = field(proxy, "Host:");
		proxyPort = field(proxy, "Port:");

		Composite ssh = group(form, "SSH tunnel");
		sshHost = field(ssh, "SSH host:");
		sshPort = field(ssh, "SSH port:");
		sshUser = field(ssh, "SSH user:");
		sshPassword = field(ssh, "SSH password:", SWT.PASSWORD);
		sshKey = field(ssh, "Private key file:");

		// The first saved connection is preselected, or the new-connection row when nothing is
		// saved.
		list.select(saved.isEmpty() ? 0 : 1);
		show(selected());
		return area;
	}

	private static Composite group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return group;
	}

	private static Text field(Composite parent, String label) {
		return field(parent, label, SWT.NONE);
	}

	private static Text field(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | style);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 320;
		text.setLayoutData(data);
		return text;
	}

	private static Button check(Composite parent, String label) {
		// An empty label fills the first of the two grid columns, so the checkbox lines up with
		// the fields.
		new Label(parent, SWT.NONE);
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		return button;
	}

	private static Combo combo(Composite parent, String label, Object[] values) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		for (Object value : values) {
			// Every value must be a ProxyType or a ProxyProtocol; anything else fails the cast.
			combo.add(value instanceof ProxyType ? ((ProxyType) value).getDescription() : ((ProxyProtocol) value).getText());
		}
		combo.select(0);
		return combo;
	}

	/** The saved connection selected first in the list, or null for a new one. */
	private ConnectionInfo selected() {
		int index = list.getSelectionIndex();
		// Index 0 (the new row) and -1 (no selection) both give null. Index 3 gives saved.get(2).
		return index > 0 ? saved.get(index - 1) : null;
	}

	private void show(ConnectionInfo info) {
		boolean known = info != null;
		name.setText(known ? info.getName() : "");
		uri.setText(known ? info.getUriWithUsername() : "");
		password.setText(known && info.hasPassword() ? new String(info.getPassword()) : "");
		savePassword.setSelection(known && info.hasStoredPassword());
		readOnly.setSelection(known && info.isReadOnly());
		tlsCa.setText(known && info.getTlsCaFile() != null ? info.getTlsCaFile() : "");
		tlsCert.setText(known && info.getTlsClientCertFile() != null ? info.getTlsClientCertFile() : "");
		tlsAllowInvalid.setSelection(known && info.isTlsAllowInvalid());
		ConnectionProxyParameters proxy = known ? info.getProxyParameters() : null;
		// The type combo was filled from ProxyType.values() in order, so the enum ordinal is also
		// the combo index.
		proxyType.select(proxy == null ? 0 : proxy.getProxyType().ordinal());
		proxyProtocol.select(proxy != null && proxy.getProtocol() == ProxyProtocol.HTTP ? 1 : 0);
		proxyHost.setText(proxy != null && proxy.getHost() != null ? proxy.getHost() : "");
		proxyPort.setText(proxy != null && proxy.getPort() > 0 ? String.valueOf(proxy.getPort()) : "");
		sshHost.setText(known && info.hasSshTunnel() ? info.getSshHost() : "");
		// The SSH port shows 22 when there is no tunnel.
		sshPort.setText(known && info.hasSshTunnel() ? String.valueOf(info.getSshPort()) : "22");
		sshUser.setText(known && info.getSshUser() != null ? info.getSshUser() : "");
		sshPassword.setText(known && info.getSshPassword() != null ? new String(info.getSshPassword()) : "");
		sshKey.setText(known && info.getSshKeyFile() != null ? info.getSshKeyFile() : "");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, DELETE_ID, "Delete", false);
		createButton(parent, IDialogConstants.OK_ID, "Connect", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == DELETE_ID) {
			ConnectionInfo info = selected();
			// Delete on the new row does nothing. Either way the return keeps the dialog open.
			if (info != null) {
				ConnectionRegistry.getInstance().remove(info.getId());
				saved.remove(info);
				list.remove(list.getSelectionIndex());
				// After a delete, the form returns to a blank new connection.
				list.select(0);
				show(null);
			}
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Several saved connections selected are picked as they are; otherwise the form is applied to
	 * the selected or a new connection, which must have a valid URI.
	 */
	@Override
	protected void okPressed() {
		int[] indices = list.getSelectionIndices();
		// With several rows selected the form is ignored and the new row is skipped. For example,
		// rows 0, 2 and 3 pick saved.get(1) and saved.get(2).
		if (indices.length > 1) {
			for (int index : indices) {
				if (index > 0) {
					picked.add(saved.get(index - 1));
				}
			}
		} else {
			// With one row or none selected, the form is written into that saved connection in
			// place, or into a new ConnectionInfo.
			ConnectionInfo info = selected() != null ? selected() : new ConnectionInfo();
			try {
				apply(info);
			} catch (IllegalArgumentException e) {
				// The dialog stays open with nothing picked. A port that is not a number also ends
				// here, because NumberFormatException is an IllegalArgumentException.
				MessageDialog.openError(getShell(), "Connection Manager", "Not a valid connection: " + e.getMessage());
				return;
			}
			picked.add(info);
		}
		super.okPressed();
	}

	private void apply(ConnectionInfo info) {
		info.setName(name.getText().trim());
		info.setUri(uri.getText());
		// the box decides whether the password is saved, typed in its field or in the URI
		info.setPassword(password.getText().isEmpty() ? info.getPassword() : password.getText().toCharArray(),
				savePassword.getSelection());
		info.setReadOnly(readOnly.getSelection());
		info.setTls(tlsCa.getText(), tlsCert.getText(), tlsAllowInvalid.getSelection());
		ProxyType type = ProxyType.values()[proxyType.getSelectionIndex()];
		ProxyProtocol protocol = proxyProtocol.getSelectionIndex() == 1 ? ProxyProtocol.HTTP : ProxyProtocol.SOCKS;
		info.setProxyParameters(ConnectionProxyParameters.create(type, protocol, proxyHost.getText().trim(),
				type == ProxyType.CUSTOM ? Integer.parseInt(proxyPort.getText().trim()) : 0));
		// A blank SSH host skips parsing the port and uses 22. An empty SSH password is passed as
		// null.
		info.setSsh(sshHost.getText(), sshHost.getText().isBlank() ? 22 : Integer.parseInt(sshPort.getText().trim()),
				sshUser.getText(), sshPassword.getText().isEmpty() ? null : sshPassword.getText().toCharArray(),
				sshKey.getText());
	}
}
