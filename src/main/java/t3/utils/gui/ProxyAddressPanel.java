/*
 * Edits a ConnectionProxyConfig through separate host and port fields. activate copies the model's
 * value into the fields. Every modification builds a new config and writes it through the binding.
 * validate checks the port on demand. The loading flag stops activate's own setText calls from
 * writing back a half-loaded value.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.ValueBinding;
import t3.utils.connman.params.ConnectionProxyConfig;

/**
 * Host and port fields of a proxy address, bound to a model through a ValueBinding. Its label,
 * created beside it by BindingFactory, is shown and hidden with it.
 */
public class ProxyAddressPanel<M> extends Composite {

    private final ValueBinding<M, ConnectionProxyConfig> binding;
    private final Supplier<M> model;
    private final Label label;
    private final Text hostText;
    private final Text portText;
    /**
     * True only while activate fills the fields; store returns early while it is set.
     */
    private boolean loading;

    public ProxyAddressPanel(Composite parent, ValueBinding<M, ConnectionProxyConfig> binding, Supplier<M> model, Label label) {
        super(parent, SWT.NONE);
        this.binding = binding;
        this.model = model;
        this.label = label;
        setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());

        hostText = new Text(this, SWT.BORDER);
        hostText.setMessage("host");
        hostText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        new Label(this, SWT.NONE).setText(":");
        portText = new Text(this, SWT.BORDER);
        portText.setMessage("port");
        // Five characters fit every port up to 65535, but they also allow values such as 99999,
        // which validate rejects.
        portText.setTextLimit(5);
        portText.setLayoutData(GridDataFactory.fillDefaults().hint(60, SWT.DEFAULT).create());

        hostText.addModifyListener(e -> store());
        portText.addModifyListener(e -> store());
    }

    /** Shows the model's current host and port; a port of 0 shows as empty. */
    public void activate() {
        ConnectionProxyConfig value = binding.get(model.get());
        String host = value.getHost();
        int port = value.getPort();
        loading = true;
        try {
            hostText.setText(host == null ? "" : host);
            // Port 0 counts as unset and shows as empty, matching store, which turns an empty port
            // back into 0.
            portText.setText(port == 0 ? "" : Integer.toString(port));
        } finally {
            loading = false;
        }
    }

    /** Throws IllegalArgumentException when the port is neither empty nor a number from 1 to 65535. */
    public void validate() {
        String text = portText.getText().trim();
        // Text that is not a number becomes -1, so it fails the range check; empty text passes as
        // no port.
        int port = NumberUtils.toInt(text, -1);
        if (!text.isEmpty() && (port < 1 || port > 65535)) {
            throw new IllegalArgumentException("Proxy port must be a number from 1 to 65535");
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Keeps the label made by BindingFactory in step with the panel.
        label.setVisible(visible);
    }

    /** Writes the fields to the model; a port that is not a number is stored as 0. */
    private void store() {
        if (loading) {
            return;
        }
        // Builds a fresh config from both fields on every edit, so the model always gets host and
        // port together.
        ConnectionProxyConfig value = new ConnectionProxyConfig();
        value.setHost(hostText.getText().trim());
        // toInt gives 0 for text that is not a number, so "80a" is stored as port 0, and validate
        // rejects it.
        value.setPort(NumberUtils.toInt(portText.getText().trim()));
        binding.set(model.get(), value);
    }
}
