/*
 * Reads and writes the AI helper's settings as preference keys under the "aiHelper." prefix, so
 * every setter saves at once through Preferences. API keys are encrypted with CryptoHelper and
 * stored Base64-encoded. The fetched model lists live only in the memory of this single instance.
 */
package t3.utils.preferences.ai;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.secure.store.CryptoHelper;
import t3.utils.connman.aihelper.AiProvider;
import t3.utils.prefs.Preferences;

/**
 * The AI helper's settings, kept in the preferences: whether it is on, the provider, its model,
 * the API keys (encrypted with the key of the local secure store), the Azure endpoint, the models
 * fetched per provider (for this session), and each provider's base address (a setting, so that
 * a stand-in on this machine can answer).
 */
public final class AiSettings {
    private static final AiSettings INSTANCE = new AiSettings();
    private static final String PREFIX = "aiHelper.";
    /**
     * Base addresses used when no baseUrl setting exists; only OPENAI and CLAUDEAI have one.
     */
    private static final Map<AiProvider, String> DEFAULT_BASE_URLS = Map.of(
            AiProvider.OPENAI, "https://api.openai.com", AiProvider.CLAUDEAI, "https://api.anthropic.com");

    /**
     * Kept in memory and never written to the preferences. The setter replaces the whole map by
     * reference.
     */
    private Map<String, List<String>> modelsByProvider = new HashMap<>();

    private AiSettings() {
    }

    public static AiSettings getInstance() {
        return INSTANCE;
    }

    private static String get(String key, String defaultValue) {
        return Preferences.getInstance().getProperty(PREFIX + key, defaultValue);
    }

    private static void set(String key, String value) {
        Preferences.getInstance().setProperty(PREFIX + key, value);
    }

    public boolean isAiHelperEnabled() {
        // Anything but "true", in any case, counts as off, and an unset value is off.
        return Boolean.parseBoolean(get("enabled", "false"));
    }

    public void setAiHelperEnabled(boolean enabled) {
        set("enabled", String.valueOf(enabled));
    }

    public boolean isMcpEnabled() {
        return Boolean.parseBoolean(get("mcp", "false"));
    }

    public void setMcpEnabled(boolean enabled) {
        set("mcp", String.valueOf(enabled));
    }

    public AiProvider getProvider() {
        // Stored as the constant's name; when unset, OPENAI is returned.
        return AiProvider.valueOf(get("provider", AiProvider.OPENAI.name()));
    }

    public void setProvider(AiProvider provider) {
        set("provider", provider.name());
    }

    /** The chosen model, or null when none is. */
    public String getModel() {
        // A blank or unset model gives null, not an empty string.
        return StringUtils.trimToNull(get("model", ""));
    }

    /**
     * Null is stored as an empty string, which getModel reads back as null.
     */
    public void setModel(String model) {
        set("model", StringUtils.defaultString(model));
    }

    /** The provider's API key, or "" when none is stored (or it can't be read). */
    public String getApiKey(AiProvider provider) {
        String stored = get("apiKey." + provider.name(), "");
        if (stored.isEmpty()) {
            return "";
        }
        try {
            // Reverses setApiKey: Base64-decodes, then decrypts. Any failure, including a bad
            // encoding, is logged and gives "", just as when no key is stored.
            return new CryptoHelper().decryptToString(Base64.getDecoder().decode(stored));
        } catch (Exception e) {
            Logger.warn(e, "The stored API key of {} can't be read", provider);
            return "";
        }
    }

    public void setApiKey(AiProvider provider, String apiKey) {
        String stored = "";
        // An empty or null key is stored as "", which clears the setting. If encryption fails, a
        // warning is logged and "" is still written.
        if (StringUtils.isNotEmpty(apiKey)) {
            try {
                stored = Base64.getEncoder().encodeToString(new CryptoHelper().encryptChars(apiKey.toCharArray()));
            } catch (Exception e) {
                Logger.warn(e, "The API key of {} is not stored", provider);
            }
        }
        set("apiKey." + provider.name(), stored);
    }

    /** The Azure OpenAI endpoint, e.g. https://NAME.openai.azure.com/openai/deployments/DEPLOYMENT. */
    public String getAzureEndpoint() {
        return get("azure.endpoint", "");
    }

    public void setAzureEndpoint(String endpoint) {
        set("azure.endpoint", endpoint);
    }

    /** The provider's API base address, e.g. https://api.openai.com (setting aiHelper.baseUrl.PROVIDER). */
    public String getBaseUrl(AiProvider provider) {
        // Azure has no separate base address; its endpoint setting is used instead.
        if (provider == AiProvider.AZUREAI) {
            return getAzureEndpoint();
        }
        // One trailing slash is removed so that callers can append paths. A provider with neither
        // a setting nor a default gives null.
        return StringUtils.removeEnd(get("baseUrl." + provider.name(), DEFAULT_BASE_URLS.get(provider)), "/");
    }

    /**
     * Both accessors lock this instance, so a map set on one thread is seen on another.
     */
    public synchronized Map<String, List<String>> getModelsByProvider() {
        return modelsByProvider;
    }

    public synchronized void setModelsByProvider(Map<String, List<String>> models) {
        this.modelsByProvider = models;
    }

    /** Writes the settings to the preferences file. */
    public void save() {
        // Writes the whole preferences file, not only these keys; each setter here has already
        // saved.
        Preferences.getInstance().save();
    }
}
