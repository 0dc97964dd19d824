/*
 * Wraps the connection manager's AI helper panel as a preferences page. On Apply, saveSettings
 * copies every value the panel shows into the AiSettings singleton and then starts or stops the
 * MCP server as its check box says; reloadSettings only refreshes the panel's enabled state. Both
 * do nothing while the panel is missing or disposed.
 */
package t3.utils.gui.dialogs.preferences.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.mcp.server.McpServerHost;
import t3.utils.connman.aihelper.AiProvider;
import t3.utils.gui.license.SectionPage;
import t3.utils.preferences.ai.AiSettings;

/**
 * The AI Helper page of the preferences: the settings panel of
 * {@link t3.utils.connman.aihelper.AiHelperPanel}. Apply stores what it shows in {@link AiSettings}
 * and starts or stops the MCP server as its check box says (the server starts only with its
 * licence feature and flag).
 */
public class AiHelperPanel extends SectionPage {
    private t3.utils.connman.aihelper.AiHelperPanel panel;

    public AiHelperPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        // Content is the field SectionPage shows for this page; the inner panel is built inside
        // it.
        content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        // The inner panel receives this page along with its parent composite.
        panel = new t3.utils.connman.aihelper.AiHelperPanel(content, this);
    }

    @Override
    public void saveSettings() {
        // Apply can reach a page whose contents were never built or are already disposed; then
        // nothing is stored.
        if (panel == null || panel.isDisposed()) {
            return;
        }
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperEnabled(panel.isAiHelperEnabled());
        settings.setMcpEnabled(panel.isMcpEnabled());
        settings.setProvider(panel.getSelectedProvider());
        // With the Azure provider the panel's Azure default model is stored, not the model picked
        // in the list.
        settings.setModel(panel.getSelectedProvider() == AiProvider.AZUREAI ? panel.getAzureDefaultModel()
                : panel.getSelectedModel());
        // A key is stored for every provider, not only the selected one, so keys entered for other
        // providers are kept too.
        for (AiProvider provider : AiProvider.values()) {
            settings.setApiKey(provider, panel.getApiKey(provider));
        }
        settings.setAzureEndpoint(panel.getAzureSetting());
        // Enabled and not running means startIfAllowed is called; an already running server is
        // left alone, and disabling always calls stop.
        if (panel.isMcpEnabled()) {
            if (!McpServerHost.isRunning()) {
                McpServerHost.startIfAllowed();
            }
        } else {
            McpServerHost.stop();
        }
    }

    @Override
    protected void reloadSettings() {
        // Stored values are not read back here; only which controls are enabled is refreshed.
        if (panel != null && !panel.isDisposed()) {
            panel.updateEnabledState();
        }
    }
}
