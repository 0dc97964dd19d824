/*
 * SWT composite for editing a ConnectionProxyParameters: a proxy-type combo, a protocol combo and
 * an address sub-panel bound to the shared proxyParams host and port. loadParameters copies a
 * value into the widgets and proxyParams, and getParameters builds a new object from them.
 * validateInput checks the address only for a custom proxy. The protocol and address widgets are
 * visible only while the type is CUSTOM.
 */
package t3.utils.proxy;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.ValueBinding;
import t3.utils.connman.params.ConnectionProxyConfig;
import t3.utils.gui.BindingFactory;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.ProxyAddressPanel;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;

public class ProxySettingsPanel extends Composite {

    /**
     * Shared editing state: the binding and the supplier passed to bindingFactory both work on
     * this instance, and loadParameters, getParameters and validateInput read or write its host
     * and port.
     */
    ConnectionProxyConfig proxyParams = new ConnectionProxyConfig();
    private final BindingFactory bindingFactory = new BindingFactory();
    /**
     * The setter copies host and port from the edited config into proxyParams. The getter ignores
     * its argument and always returns proxyParams itself.
     */
    private ValueBinding binding = new ValueBinding(ConnectionProxyConfig.class,
            (BiConsumer<ConnectionProxyConfig, ConnectionProxyConfig>) (target, source) -> {
                proxyParams.setHost(source.getHost());
                proxyParams.setPort(source.getPort());
            },
            (Function<ConnectionProxyConfig, ConnectionProxyConfig>) config -> proxyParams,
            "Proxy Address:");

    private Label proxyTypeLabel;
    private EnumComboBox proxyTypeCombo;
    private Label protocolLabel;
    private EnumComboBox protocolCombo;
    private ProxyAddressPanel proxyAddressPanel;

    public ProxySettingsPanel(Composite parent) {
        super(parent, 0);
        setLayout(GridLayoutFactory.fillDefaults().create());
        createControls(this);
    }

    private void createControls(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        panel.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(2)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(10, 5)
                .extendedMargins(0, 0, 10, 0)
                .create());

        proxyTypeLabel = new Label(panel, SWT.NONE);
        proxyTypeLabel.setText("Proxy type:");
        proxyTypeLabel.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).indent(0, 2).create());
        // The combo is given ProxyType::getDescription for its item text, so CUSTOM pairs with
        // "Custom proxy".
        proxyTypeCombo = EnumComboBox.create(panel, ProxyType.class, null, (Function<ProxyType, String>) ProxyType::getDescription);
        proxyTypeCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Each change of selected type reruns updateVisibility, which shows or hides the protocol
        // and address widgets.
        proxyTypeCombo.onValueChanged((Consumer<ProxyType>) this::updateVisibility);

        protocolLabel = new Label(panel, SWT.NONE);
        protocolLabel.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).indent(0, 2).create());
        protocolLabel.setText("Proxy protocol:");
        protocolCombo = EnumComboBox.create(panel, ProxyProtocol.class, null, (Function<ProxyProtocol, String>) ProxyProtocol::getText);
        protocolCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // The address panel is created here, before any loadParameters call, which calls activate
        // on it.
        proxyAddressPanel = bindingFactory.create(panel, binding, ()-> proxyParams);
    }

    /**
     * Host and port go into proxyParams before activate is called on the address panel. Visibility
     * is then set from the combo value, so it matches the loaded type whether or not setValue
     * fires the change callback.
     */
    public void loadParameters(ConnectionProxyParameters parameters) {
        proxyTypeCombo.setValue(parameters.getProxyType());
        ProxyProtocol protocol = parameters.getProtocol();
        // No protocol set: preselect HTTP.
        if (protocol == ProxyProtocol.NONE) {
            protocol = ProxyProtocol.HTTP;
        }
        protocolCombo.setValue(protocol);
        proxyParams.setHost(parameters.getHost());
        proxyParams.setPort(parameters.getPort());
        proxyAddressPanel.activate();
        updateVisibility((ProxyType) proxyTypeCombo.getValue());
    }

    /**
     * create keeps the selected protocol, host and port only for CUSTOM; for DEFAULT and NONE they
     * are discarded.
     */
    public ConnectionProxyParameters getParameters() {
        return ConnectionProxyParameters.create((ProxyType) proxyTypeCombo.getValue(), (ProxyProtocol) protocolCombo.getValue(), proxyParams.getHost(), proxyParams.getPort());
    }

    /**
     * Failure is signalled by throwing RuntimeException, so callers must catch it. Other types are
     * not checked. For CUSTOM, a host of "  " (blank after trim) or a port of 0 fails.
     */
    public void validateInput() {
        if (proxyTypeCombo.getValue() == ProxyType.CUSTOM) {
            proxyAddressPanel.validate();
            if (proxyParams.getHost().trim().isEmpty() || proxyParams.getPort() == 0) {
                throw new RuntimeException("Proxy address is not specified");
            }
        }
    }

    /**
     * For DEFAULT and NONE the protocol and address widgets are hidden, not disposed, so their
     * values are still there when the user switches back to CUSTOM.
     */
    private void updateVisibility(ProxyType proxyType) {
        boolean custom = proxyType == ProxyType.CUSTOM;
        protocolCombo.setVisible(custom);
        protocolLabel.setVisible(custom);
        proxyAddressPanel.setVisible(custom);
    }
}
