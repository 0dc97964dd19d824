/*
 * Combines one stored preference with an immediate action. The checkbox is read from storage in
 * reloadSettings and written back in saveSettings, while Forget Tokens evicts from OidcTokenCache
 * at once, without waiting for Save, for whatever connections are in selected. refreshContent
 * rebuilds connections from ConnectionRegistry and the list from their display names; syncSelected
 * and syncAvailable keep selected and the button's enabled state in line with a selection.
 */
package t3.utils.gui.preferences.widgets;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import t3.common.oidc.OidcTokenCache;
import t3.utils.connman.AuthMethod;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.license.SectionPage;
import t3.utils.prefs.Preferences;

/**
 * The Authentication Manager page: whether the OIDC tokens of a connection are kept until they
 * expire (the preference "oidcTokenCache"), and the saved connections that sign in with OIDC; the
 * tokens kept for the connections selected in the list are forgotten with Forget Tokens, so that
 * they sign in again.
 */
public class ContextItem extends SectionPage {

    List list;
    private Button keepTokens;
    private Button forget;
    /**
     * Empty until refreshContent runs, so syncSelected called before then always leaves selected
     * empty.
     */
    private java.util.List<ConnectionInfo> connections = java.util.List.of();
    private final java.util.List<ConnectionInfo> selected = new ArrayList<>();

    public ContextItem(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        keepTokens = new Button(content, SWT.CHECK);
        keepTokens.setText("Keep the OIDC tokens of a connection until they expire");
        addSearchEntry(() -> new Pair<>(keepTokens.getText(), keepTokens));
        new Label(content, SWT.NONE).setText("Connections that sign in with OIDC:");
        list = new List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        list.addSelectionListener(new SelectionSyncListener(this));
        forget = new Button(content, SWT.PUSH);
        forget.setText("Forget Tokens");
        // Acts immediately on the current selected list; with nothing selected the press does
        // nothing.
        forget.addListener(SWT.Selection, e -> selected.forEach(OidcTokenCache.getInstance()::evict));
        reloadSettings();
    }

    /** Lists the saved connections that sign in with OIDC, none selected. */
    @Override
    protected void refreshContent() {
        connections = ConnectionRegistry.getInstance().getAll().stream()
                .filter(info -> info.getAuthMethod() == AuthMethod.OIDC).toList();
        list.setItems(connections.stream().map(ConnectionInfo::getDisplayName).toArray(String[]::new));
        syncSelected(list.getSelection());
        syncAvailable(list.getSelection());
    }

    /** The connections Forget Tokens works on become those of the selected names. */
    void syncSelected(String[] names) {
        selected.clear();
        // Matching is by display name, so if two OIDC connections share a name, selecting that
        // name picks both.
        connections.stream().filter(info -> Arrays.asList(names).contains(info.getDisplayName())).forEach(selected::add);
    }

    /** Forget Tokens is there to press only while connections are selected. */
    void syncAvailable(String[] names) {
        forget.setEnabled(names.length > 0);
    }

    @Override
    public void saveSettings() {
        // Stored as the text "true" or "false"; the token cache itself is not touched here.
        Preferences.getInstance().setProperty("oidcTokenCache", Boolean.toString(keepTokens.getSelection()));
    }

    @Override
    protected void reloadSettings() {
        // The fully qualified name is needed because that settings class shares this page's simple
        // name ContextItem; the box shows the state that class reports rather than reading the
        // preference key directly.
        keepTokens.setSelection(t3.utils.settings.auth.ContextItem.getInstance().isEnabled());
    }
}
