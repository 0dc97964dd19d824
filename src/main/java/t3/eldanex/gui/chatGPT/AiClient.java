/*
 * Sends one prompt to the model service chosen in the AI helper settings and returns the answer's
 * text. ask reads the provider, key, base URL and model on every call, so a settings change
 * applies to the next question. Anthropic goes through its own client library. OpenAI and Azure
 * share a chat-completions POST whose JSON is built and read with Gson; they differ only in URL
 * and key header. Every failure, from a blank key to a non-200 status, reaches the caller as an
 * exception.
 */
package t3.eldanex.gui.chatGPT;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.messages.ContentBlock;
import com.anthropic.models.messages.MessageCreateParams;
import com.anthropic.models.messages.TextBlock;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import t3.utils.connman.aihelper.AiProvider;
import t3.utils.preferences.ai.AiSettings;

/**
 * Sends a prompt, with the text of its context, to the model service the AI helper settings name
 * (OpenAI's chat completions, Anthropic's messages through its client, or an Azure OpenAI
 * deployment) with their API key and model, and gives the answer's text.
 */
public final class AiClient {
    /**
     * Used twice: as the timeout of the whole request and as the HTTP client's connect timeout.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(120);
    /**
     * Sent only on the Anthropic path, whose request needs a token cap; the chat-completions body
     * sets none.
     */
    private static final int MAX_TOKENS = 2048;
    /**
     * Appended as the api-version query parameter of the Azure URL only.
     */
    private static final String AZURE_API_VERSION = "2024-06-01";
    private static final Gson GSON = new Gson();

    private AiClient() {
    }

    /** The model's answer to the prompt, the context given as its system text. */
    public static String ask(String context, String prompt) throws Exception {
        AiSettings settings = AiSettings.getInstance();
        AiProvider provider = settings.getProvider();
        String key = settings.getApiKey(provider);
        // Checked before any network work, so a missing key fails at once with a message that
        // points to the preferences.
        if (key.isBlank()) {
            throw new IllegalStateException("No API key is set for " + provider.getProviderName()
                    + " (Preferences, AI Helper).");
        }
        if (provider == AiProvider.CLAUDEAI) {
            // A new client is built on each call. Only the text parts of the answer's content
            // blocks are kept, and they are joined with no separator.
            return AnthropicOkHttpClient.builder().apiKey(key).baseUrl(settings.getBaseUrl(provider)).build()
                    .messages().create(MessageCreateParams.builder().model(settings.getModel()).maxTokens(MAX_TOKENS)
                            .system(context).addUserMessage(prompt).build())
                    .content().stream().map(ContentBlock::text).flatMap(java.util.Optional::stream)
                    .map(TextBlock::text).collect(Collectors.joining());
        }
        boolean azure = provider == AiProvider.AZUREAI;
        // Azure's base URL is taken to name the deployment already, so only the operation and API
        // version are added; other providers get the standard /v1/chat/completions path.
        String url = azure ? settings.getBaseUrl(provider) + "/chat/completions?api-version=" + AZURE_API_VERSION
                : settings.getBaseUrl(provider) + "/v1/chat/completions";
        // Map.of rejects null values, so context and prompt must be non-null; the context goes in
        // as the system message and the prompt as the user message.
        String body = GSON.toJson(Map.of("model", String.valueOf(settings.getModel()), "messages", List.of(
                Map.of("role", "system", "content", context), Map.of("role", "user", "content", prompt))));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
        // Azure takes the key in an api-key header; the others take it as a bearer token.
        request = azure ? request.header("api-key", key) : request.header("Authorization", "Bearer " + key);
        HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(TIMEOUT).build()
                .send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Only the status code is reported; the error body from the service is dropped.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(provider.getProviderName() + " answered " + response.statusCode());
        }
        // Reads choices[0].message.content; a body of any other shape throws from Gson's
        // accessors.
        return GSON.fromJson(response.body(), JsonObject.class).getAsJsonArray("choices").get(0).getAsJsonObject()
                .getAsJsonObject("message").get("content").getAsString();
    }
}
