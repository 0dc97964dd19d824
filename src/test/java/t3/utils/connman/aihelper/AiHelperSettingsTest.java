package t3.utils.connman.aihelper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.DialogPolls;
import stubs.ai.ModelServiceStandIn;
import t3.utils.prefs.Preferences;
import t3.utils.preferences.ai.AiSettings;

/** The AI helper's settings: model lists from the model-service stand-in, the page's save. */
class AiHelperSettingsTest {
    @TempDir
    static Path home;
    private static String savedHome;
    private static ModelServiceStandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        standIn = new ModelServiceStandIn(0);
        Preferences.getInstance().setProperty("aiHelper.baseUrl.OPENAI", standIn.getBaseUrl());
        Preferences.getInstance().setProperty("aiHelper.baseUrl.CLAUDEAI", standIn.getBaseUrl() + "/");
    }

    @AfterAll
    static void stop() {
        standIn.close();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void fetcherReadsEachProvidersChatModelsNewestFirst() throws Exception {
        ModelListFetcher fetcher = new ModelListFetcher(AiSettings.getInstance());
        // the audio preview and the image model are no chat models; of a family the one created last stays
        assertEquals(List.of("gpt-4o", "gpt-4o-mini-0125"), fetcher.fetchModels(AiProvider.OPENAI, "sk-test"));
        assertEquals(List.of("claude-sonnet-4-20250514", "claude-3-5-haiku-20241022"), assertTimeoutPreemptively(
                Duration.ofSeconds(20), () -> fetcher.fetchModels(AiProvider.CLAUDEAI, "sk-ant-test")));
        assertEquals(List.of("gpt-4o", "gpt-4o-mini-0125"), AiSettings.getInstance().getModelsByProvider().get("openai"));
    }

    @Test
    void pageRefusesAModelListWithoutKeyThenLoadsAndSavesTheChoice() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            var page = new t3.utils.gui.dialogs.preferences.widgets.AiHelperPanel(shell);
            page.load();
            AiHelperPanel panel = find(shell, AiHelperPanel.class).get(0);
            ProviderPanel openAi = find(shell, ProviderPanel.class).stream().filter(p -> p.provider == AiProvider.OPENAI)
                    .findFirst().orElseThrow();
            waitFor(display, () -> ProviderPanel.NO_KEY_MESSAGE.equals(openAi.getStatus()));
            assertEquals(ProviderPanel.NO_KEY_MESSAGE, openAi.getStatus());
            assertEquals(0, panel.modelCombo.getItemCount());

            openAi.getApiKeyField().setText("sk-test");
            waitFor(display, () -> panel.modelCombo.getItemCount() > 0);
            assertArrayEquals(new String[] {"gpt-4o", "gpt-4o-mini-0125"}, panel.modelCombo.getItems());
            assertEquals("gpt-4o", panel.getSelectedModel());
            panel.modelCombo.select(1);
            page.saveSettings();
            assertEquals("gpt-4o-mini-0125", AiSettings.getInstance().getModel());
            assertEquals("sk-test", AiSettings.getInstance().getApiKey(AiProvider.OPENAI));
            assEncrypted();
        } finally {
            shell.dispose();
        }
    }

    @Test
    void azureEndpointCanBeTypedOnceAKeyIsTypedAndIsSaved() {
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperEnabled(true);
        settings.setProvider(AiProvider.AZUREAI);
        Shell shell = new Shell(Display.getDefault());
        try {
            var page = new t3.utils.gui.dialogs.preferences.widgets.AiHelperPanel(shell);
            page.load();
            AzureProviderPanel azure = find(shell, AzureProviderPanel.class).get(0);
            List<Control> controls = DialogPolls.controls(shell);
            Text endpoint = (Text) controls.get(controls.indexOf(controls.stream()
                    .filter(c -> c instanceof Label && ((Label) c).getText().startsWith("Endpoint")).findFirst().orElseThrow()) + 1);
            assertEquals(false, endpoint.isEnabled());

            azure.getApiKeyField().setText("az-key");
            DialogPolls.waitFor(endpoint::isEnabled);
            endpoint.setText("https://eldanex.openai.azure.com/openai/deployments/chat");
            page.saveSettings();
            assertEquals("https://eldanex.openai.azure.com/openai/deployments/chat", settings.getAzureEndpoint());
            assertEquals("az-key", settings.getApiKey(AiProvider.AZUREAI));
        } finally {
            shell.dispose();
            settings.setProvider(AiProvider.OPENAI);
            settings.setAiHelperEnabled(false);
        }
    }

    private static void assEncrypted() {
        String stored = Preferences.getInstance().getProperty("aiHelper.apiKey.OPENAI", "");
        assertEquals(false, stored.isEmpty() || stored.contains("sk-test"), "the key is kept encrypted");
    }

    private static void waitFor(Display display, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }
}
