/*
 * Extends the provider panel with an endpoint row for Azure. build adds the label and field to the
 * two-column grid and registers the field with the section page. refresh loads the stored
 * endpoint, and setActive shows or hides the row. build must run before the other methods, because
 * they use the controls it creates.
 */
package t3.utils.connman.aihelper;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.license.SectionPage;
import t3.utils.preferences.ai.AiSettings;
import t3.utils.swt.GridDataBuilder;

/**
 * Azure OpenAI's part of the AI helper settings: besides the API key, the deployment's endpoint,
 * whose deployment is the model (no list is fetched).
 */
public class AzureProviderPanel extends ProviderPanel {
    private Label endpointLabel;
    private Text endpoint;

    public AzureProviderPanel(Composite parent, SectionPage page, AiProvider provider, boolean keyShown) {
        super(parent, page, provider, keyShown);
    }

    /** Adds the endpoint row to the settings' two-column grid. */
    public void build(Composite controls) {
        endpointLabel = new Label(controls, SWT.NONE);
        endpointLabel.setText("Endpoint (https://NAME.openai.azure.com/openai/deployments/DEPLOYMENT)");
        endpointLabel.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).build());
        endpoint = new Text(controls, SWT.BORDER | SWT.SINGLE);
        endpoint.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
        // The page gets a supplier of the name and control pair, as initialize does for the API
        // key field.
        page.addItem(() -> new Pair<>("Endpoint", endpoint));
    }

    /** Shows the stored endpoint. */
    public void refresh() {
        endpoint.setText(AiSettings.getInstance().getAzureEndpoint());
    }

    /** Shows the endpoint row only while Azure is the provider. */
    public void setActive(boolean active) {
        for (var control : new org.eclipse.swt.widgets.Control[] {endpointLabel, endpoint}) {
            // Hiding a control alone would still reserve its grid cells, so exclude is set as
            // well. The change shows once the grid is laid out again.
            control.setVisible(active);
            ((GridData) control.getLayoutData()).exclude = !active;
        }
    }

    public void setModelEnabled(boolean enabled) {
        // This reuses the model switch, because for Azure the endpoint takes the place of a model
        // choice.
        endpoint.setEnabled(enabled);
    }

    public String getSetting() {
        // Trimmed, so spaces around a pasted endpoint are dropped.
        return endpoint.getText().trim();
    }

    public String getDefaultModel() {
        // Gives the enum's proposed model, since there is no fetched list to pick from.
        return AiProvider.AZUREAI.getModel();
    }
}
