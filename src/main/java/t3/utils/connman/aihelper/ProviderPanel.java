/*
 * Builds the key field, an optional link to a key page and a status label, and runs the cycle that
 * commits a key. bind attaches a focus listener and a modify listener that restarts a one-second
 * timer; both paths end in commit. commit fetches the models with the trimmed key on a named
 * background thread and then returns to the UI thread through showResult. There it sets the status
 * and calls the action's loaded or failed. initialize must run for the page to list the key field,
 * and bind must run before typing has any effect.
 */
package t3.utils.connman.aihelper;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.gui.license.SectionPage;
import t3.utils.preferences.ai.AiSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * One provider's part of the AI helper settings: its API key, a link to get one, and a status
 * line. A key typed in (after a second's pause) or left by the focus is committed: the provider's
 * models are fetched in the background and handed to the model action.
 */
public class ProviderPanel extends Composite {
    /** The message shown when models are asked for with no API key. */
    static final String NO_KEY_MESSAGE = "Enter an API key to load the models.";
    /**
     * The pause after the last keystroke before a commit runs.
     */
    private static final int COMMIT_DELAY_MS = 1000;
    /**
     * Providers with no entry here, such as Azure, get no link.
     */
    private static final Map<AiProvider, String> KEY_PAGES = Map.of(
            AiProvider.OPENAI, "https://platform.openai.com/api-keys",
            AiProvider.CLAUDEAI, "https://console.anthropic.com/settings/keys");

    final SectionPage page;
    final AiProvider provider;
    /** The delayed commit of a key being typed, until it runs or is cancelled. */
    Runnable pendingCommit;
    private final Text apiKeyField;
    private final Label status;

    public ProviderPanel(Composite parent, SectionPage page, AiProvider provider, boolean keyShown) {
        super(parent, SWT.NONE);
        this.page = page;
        this.provider = provider;
        setLayout(GridLayoutBuilder.create().spacing(0, 2).build());
        // keyShown decides whether the key is masked as a password field.
        apiKeyField = new Text(this, SWT.BORDER | SWT.SINGLE | (keyShown ? SWT.NONE : SWT.PASSWORD));
        apiKeyField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        String url = KEY_PAGES.get(provider);
        if (url != null) {
            Link link = new Link(this, SWT.NONE);
            link.setText("<a href=\"" + url + "\">Get an API key from " + provider.getProviderName() + "</a>");
            link.addSelectionListener(new LinkOpenAdapter(this, url));
        }
        status = new Label(this, SWT.WRAP);
        status.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    }

    /** Shows the stored key. */
    public void initialize() {
        apiKeyField.setText(AiSettings.getInstance().getApiKey(provider));
        page.addItem(() -> new Pair<>(provider.getProviderName() + " API Key", apiKeyField));
    }

    /** Commits the key when it is typed (after a pause) and when the field loses the focus. */
    public void bind(ModelListFetcher fetcher, ModelAction action) {
        apiKeyField.addFocusListener(new FocusCommitAdapter(this, fetcher, action));
        apiKeyField.addModifyListener(e -> {
            if (pendingCommit != null) {
                // A negative delay cancels the earlier timer. A burst of typing therefore yields a
                // single commit, one second after the last key.
                getDisplay().timerExec(-1, pendingCommit);
            }
            pendingCommit = () -> {
                // Cleared first, so the next edit does not try to cancel a timer that has already
                // fired.
                pendingCommit = null;
                // The timer can fire after the panel has been closed.
                if (!isDisposed()) {
                    commit(fetcher, action);
                }
            };
            getDisplay().timerExec(COMMIT_DELAY_MS, pendingCommit);
        });
    }

    /** Fetches the provider's models with the key in the field; with no key, refuses with a message. */
    public void commit(ModelListFetcher fetcher, ModelAction action) {
        String key = apiKeyField.getText().trim();
        // A blank key is handed to the action as a failure without any fetch, so the combo and
        // availability are reset as for any failed load.
        if (key.isEmpty()) {
            status.setText(NO_KEY_MESSAGE);
            action.failed(NO_KEY_MESSAGE);
            return;
        }
        status.setText("Loading the models...");
        // The fetch runs off the UI thread. The key is read into a local before the thread starts,
        // so later edits in the field do not change this request.
        new NamedThread(() -> {
            try {
                List<String> models = fetcher.fetchModels(provider, key);
                showResult(() -> {
                    status.setText(models.size() + " models");
                    action.loaded(models);
                });
            } catch (Exception e) {
                Logger.info(e, "No models from {}", provider);
                String message = "The models could not be loaded: " + e.getMessage();
                showResult(() -> {
                    status.setText(message);
                    action.failed(message);
                });
            }
        }, "AI model list").start();
    }

    private void showResult(Runnable show) {
        if (!isDisposed()) {
            // Checked twice: before posting, because getDisplay fails on a disposed widget, and
            // again when the task runs, because the panel may close in between.
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    show.run();
                }
            });
        }
    }

    /** The status line: the model count, or why there are none. */
    String getStatus() {
        return status.getText();
    }

    public Text getApiKeyField() {
        return apiKeyField;
    }

    public void setControlsEnabled(boolean enabled) {
        apiKeyField.setEnabled(enabled);
    }
}
