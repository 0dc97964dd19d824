package t3.utils.connman.aihelper;

import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.models.models.ModelInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.common.net.http.HttpRequestBuilder;
import t3.common.net.http.HttpResponse;
import t3.common.net.proxy.ProxyConfig;
import t3.eldanex.gui.chatGPT.TlsSupport;
import t3.utils.preferences.ai.AiSettings;

/**
 * Handles fetching and filtering the list of available models
 * for each AI provider. OpenAI models are filtered by date and
 * type, and only the best available option per version is shown.
 * Claude models are fetched and deduplicated; other providers
 * get no fetched list.
 */
public class ModelListFetcher {

   // OpenAI models are excluded from the list if their ID contains
   // any of these keywords.
   private static final Set<String> excludedMarkers =
         Set.of(
               "audio",
               "realtime",
               "image",
               "tts",
               "transcribe",
               "search",
               "codex",
               "deep-research",
               "instruct",
               "preview",
               "chat-latest",
               "pro",
               "nano");

   // only include models created within the last 2 years
   private static final long cutoffSeconds = 2L * 365 * 24 * 60 * 60;
   // matches a date or version suffix at the end of a model ID, eg
   // o4-mini-2025-04-16 would have familyNumber o4-mini
   // gpt-4o-mini-2024-07-18 would have familyNumber gpt-4o-mini
   // but o3-pro does not match, and keeps the family number o3-pro
   private static final Pattern datedSuffixPattern = Pattern.compile("-(\\d{4}-\\d{2}-\\d{2}|\\d{8}|\\d{4})$");
   // only accept model IDs starting with gpt or o-series prefix
   private static final Pattern chatPrefixPattern = Pattern.compile("^(gpt-|o\\d)");
   private final Gson gson = new Gson();
   private final AiSettings settings;

   public ModelListFetcher(final AiSettings settings) {
      this.settings = settings;
   }

   /**
    * Returns the list of available models for the given provider,
    * filtered to only include the best model per family.
    */
   public List fetchModels(final AiProvider provider, final String apiKey) throws Exception {
      List models;
      if (provider == AiProvider.OPENAI) {
         models = fetchOpenAiModels(apiKey);
      } else if (provider == AiProvider.CLAUDEAI) {
         models = fetchAnthropicModels(apiKey);
      } else {
         // other providers have no fetchable list of models
         return Collections.emptyList();
      }
      // Empty results are not cached, so an earlier cached list for the provider survives;
      // exceptions propagate and also leave the cache alone.
      if (!models.isEmpty()) {
         cacheModels(provider, models);
      }

      return models;
   }

   private List fetchAnthropicModels(final String apiKey) throws Exception {
      final var tmf = TlsSupport.createTrustManagerFactory();
      final var sslContext = TlsSupport.createSslContext(tmf);
      final var resolved = new ProxyConfig().getProxyOptions();
      final var page = AnthropicOkHttpClient.builder()
                             .sslSocketFactory(sslContext.getSocketFactory())
                             .proxy(
                                   resolved != null
                                         ? Optional.of(new Proxy(resolved.getType().toProxyType(), resolved.getAddress()))
                                         : Optional.empty())
                             .trustManager((X509TrustManager) tmf.getTrustManagers()[0])
                             .apiKey(apiKey)
                             .baseUrl(settings.getBaseUrl(AiProvider.CLAUDEAI))
                             .build()
                             .models()
                             .list();
      final Map<String, Long> modelCreationDates = new HashMap<>();
      for (final ModelInfo m : page.autoPager()) {
         // Keyed by ID, so a repeated ID keeps its last date. Dates are epoch seconds, like
         // OpenAI's created field, so both providers share dedupeModels.
         modelCreationDates.put(m.id(), m.createdAt().toEpochSecond());
      }
      final List<String> modelNames = new ArrayList<>(modelCreationDates.keySet());
      return dedupeModels(modelNames, modelCreationDates);
   }

   private List fetchOpenAiModels(final String apiKey) throws Exception {
      final HttpResponse response = HttpRequestBuilder.builder()
                                          .url(new URI(settings.getBaseUrl(AiProvider.OPENAI) + "/v1/models"))
                                          .header("Authorization", "Bearer " + apiKey)
                                          .send();

      // Any non-200 status throws, so nothing is cached for this attempt.
      if (response.statusCode() != HttpURLConnection.HTTP_OK) {
         throw new RuntimeException("OpenAI API returned status " + response.statusCode());
      }

      final JsonObject json = gson.fromJson(response.body(), JsonObject.class);
      return filterOpenAiModels(json.getAsJsonArray("data"));
   }

   private List filterOpenAiModels(final JsonArray data) {
      // cutoffSeconds is 2 × 365 × 86,400 = 63,072,000 s, ignoring leap days; models created
      // before now minus that are dropped.
      final long cutoff = Instant.now().getEpochSecond() - cutoffSeconds;
      final int total = data.size();

      int nonChatCount = 0;
      int tooOldCount = 0;
      // Map<model ID, creation timestamp>
      final Map<String, Long> candidates = new HashMap<>();

      // A non-chat model is counted only as non-chat, never also as too old, so the logged stage
      // counts nest.
      for (final JsonElement element : data) {
         final JsonObject model = element.getAsJsonObject();
         final String id = model.get("id").getAsString();
         final long created = model.get("created").getAsLong();

         if (!isChatModel(id)) {
            nonChatCount++;
            continue;
         }
         if (created < cutoff) {
            tooOldCount++;
            continue;
         }
         candidates.put(id, created);
      }

      final List result = dedupeModels(new ArrayList<>(candidates.keySet()), candidates);

      Logger.info(
            "OpenAI model filtering: {} total → {} chat models → {} after age cutoff → {} after dedup",
            total,
            total - nonChatCount,
            total - nonChatCount - tooOldCount,
            result.size());

      return result;
   }

   /**
    * Families are the ID minus a dated suffix, e.g. gpt-4o-2024-05-13 and gpt-4o-2024-08-06 both
    * map to gpt-4o. If bare gpt-4o is also present, both dated IDs are dropped; otherwise only
    * gpt-4o-2024-08-06 is kept.
    */
   private List dedupeModels(final List<String> modelNames, final Map<String, Long> modelCreationDates) {

      final Set<String> bareModels = new LinkedHashSet<>();
      // Map<stripped family (eg. gpt-4o-mini-2024-07-18 >> gpt-4o-mini), newest dated model ID>
      final Map<String, String> multiToDedupe = new HashMap<>();

      for (final String modelName : modelNames) {
         final Matcher m = datedSuffixPattern.matcher(modelName);
         if (!m.find()) {
            bareModels.add(modelName);
         } else {
            final String strippedName = modelName.substring(0, m.start());
            // Keeps the ID created last, so gpt-3.5-turbo-0125 (2024) beats gpt-3.5-turbo-1106
            // (2023) although its suffix sorts first.
            multiToDedupe.merge(strippedName, modelName, (a, b) ->
                  modelCreationDates.getOrDefault(b, 0L) > modelCreationDates.getOrDefault(a, 0L)
                  ? b
                  : a);
         }
      }

      // Bare models go to front, deduped go to back
      final List<String> result = new ArrayList<>(bareModels);

      // only add the newest dated model of each family without a bare model
      multiToDedupe.entrySet()
            .stream()
            .filter(entry -> !bareModels.contains(entry.getKey()))
            .map(Map.Entry::getValue)
            .forEach(result::add);

      // newest at the front
      result.sort((name1, name2) ->
                  {
                     // IDs without a known date sort as 0 and end up last; equal dates fall back
                     // to name order, so the output is stable.
                     final long date1 = modelCreationDates.getOrDefault(name1, 0L);
                     final long date2 = modelCreationDates.getOrDefault(name2, 0L);
                     if (date1 != date2) return Long.compare(date2, date1);
                     return name1.compareTo(name2);
                  });

      return result;
   }

   /**
    * The prefix check is case-sensitive on the raw ID, but markers are matched as plain substrings
    * of the lowercased ID, so "pro" or "nano" anywhere in it excludes the model.
    */
   private boolean isChatModel(final String modelName) {
      if (!chatPrefixPattern.matcher(modelName).find()) return false;
      final String lower = modelName.toLowerCase();
      return excludedMarkers.stream().noneMatch(lower::contains);
   }

   private void cacheModels(final AiProvider provider, final List models) {
      final String key = provider.getApiResponseKey();
      // A provider without a response key is never cached.
      if (key == null) {
         return;
      }
      // The settings map is copied and set back rather than mutated; this provider's previous list
      // is overwritten.
      final Map cached =
            new HashMap<>(settings.getModelsByProvider());
      cached.put(key, models);
      settings.setModelsByProvider(cached);
   }
}
