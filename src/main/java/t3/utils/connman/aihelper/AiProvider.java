/*
 * Lists the AI services the helper knows, each with a display name, a proposed model, the settings
 * key for its fetched model list, and a notice about where prompts go. All values are fixed when
 * the constants are built, and the getters only read them.
 */
package t3.utils.connman.aihelper;

/**
 * The model services the AI helper can use, with the model it proposes, the key its fetched model
 * list is kept under, and the notice its settings show.
 */
public enum AiProvider {
    OPENAI("OpenAI", "gpt-4o", "openai",
            "Prompts and the context you attach are sent to OpenAI with your API key."),
    CLAUDEAI("Anthropic Claude", "claude-sonnet-4-20250514", "anthropic",
            "Prompts and the context you attach are sent to Anthropic with your API key."),
    /**
     * The response key is null because Azure's model is the deployment named in the endpoint, so
     * no list is fetched or kept; ModelLoadAction still counts Azure as available with an empty
     * list.
     */
    AZUREAI("Azure OpenAI", "gpt-4o", null,
            "Prompts and the context you attach are sent to your Azure OpenAI deployment.");

    private final String providerName;
    private final String model;
    private final String apiResponseKey;
    private final String notificationInfo;

    AiProvider(String providerName, String model, String apiResponseKey, String notificationInfo) {
        this.providerName = providerName;
        this.model = model;
        this.apiResponseKey = apiResponseKey;
        this.notificationInfo = notificationInfo;
    }

    public String getProviderName() {
        return providerName;
    }

    /** The model proposed when the fetched list holds it. */
    public String getModel() {
        return model;
    }

    /** The key the fetched models are kept under in the settings, or null when none are fetched. */
    public String getApiResponseKey() {
        return apiResponseKey;
    }

    public String getNotificationInfo() {
        return notificationInfo;
    }
}
