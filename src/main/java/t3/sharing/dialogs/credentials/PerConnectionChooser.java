/*
 * Builds a two-column grid with a name label and a read-only combo for each connection, and keeps
 * each connection's combo. A feature flag decides whether copying passwords is offered.
 * getCopyOption turns a combo's selection index back into the same options array, so the combo
 * items and the array must stay in the same order.
 */
package t3.sharing.dialogs.credentials;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.FeatureFlags;
import t3.utils.connman.ProxySource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * One row per connection, its name and a choice of what of its credentials is copied.
 */
public class PerConnectionChooser {

    /**
     * Linked so rows keep the list's order; a connection listed twice gets two rows, but only the
     * later combo is kept here.
     */
    private final Map<ProxySource, Combo> choices = new LinkedHashMap<>();
    private final CopyOption[] options;

    public PerConnectionChooser(Composite parent, List<ProxySource> connections) {
        options = FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                ? new CopyOption[] {CopyOption.DO_NOT_COPY, CopyOption.COPY_USERNAME, CopyOption.COPY_USERNAME_AND_PASSWORD}
                : new CopyOption[] {CopyOption.DO_NOT_COPY, CopyOption.COPY_USERNAME};
        parent.setLayout(GridLayoutBuilder.create().columns(2).build());
        for (ProxySource connection : connections) {
            new Label(parent, SWT.NONE).setText(connection.getName());
            Combo combo = new Combo(parent, SWT.READ_ONLY);
            for (CopyOption option : options) {
                combo.add(option.getConnectionDisplayString());
            }
            // Each row starts on DO_NOT_COPY, the first option.
            combo.select(0);
            combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            choices.put(connection, combo);
        }
    }

    public void setEnabled(boolean enabled) {
        choices.values().forEach(combo -> combo.setEnabled(enabled));
    }

    /** The option chosen for the connection; DO_NOT_COPY for a connection the chooser does not list. */
    public CopyOption getCopyOption(ProxySource connection) {
        Combo combo = choices.get(connection);
        // With the flag off, index 1 gives COPY_USERNAME and index 2 never occurs.
        return combo == null ? CopyOption.DO_NOT_COPY : options[combo.getSelectionIndex()];
    }
}
