/*
 * An HTTP server that makes its replies from the prompt text by pattern matching rather than with
 * a model, so the same prompt always gets the same answer. It never validates a key: it only
 * checks that one is present.
 */
package stubs.ai;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the AI model services (OpenAI's and Anthropic's APIs), for trying the AI helper and
 * for its tests: an HTTP server on a loopback port. GET /v1/models lists models, in OpenAI's form
 * for a request with "Authorization: Bearer KEY" and in Anthropic's for one with "x-api-key";
 * with no key it answers 401. POST /v1/chat/completions (OpenAI) and POST /v1/messages (Anthropic)
 * answer with Markdown built from the prompt they are sent: a heading naming the prompt, the
 * context lines of the system text ("- ...") as a list, a chart block of the prompt's
 * "label: number" pairs (pie, or bar, horizontalBar, stackedBar when the prompt names one), and
 * a query filter of its "field > number" conditions. The port comes from "ai.standin.port"
 * (default 8472; 0 picks a free one); point the program at it with the settings
 * aiHelper.baseUrl.OPENAI and aiHelper.baseUrl.CLAUDEAI = http://127.0.0.1:PORT.
 *
 * Start it with: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.ai.ModelServiceStandIn -Dexec.classpathScope=test
 */
public final class ModelServiceStandIn implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private static final Pattern PAIR = Pattern.compile("([A-Za-z][\\w-]*)\\s*:\\s*(-?\\d+(?:\\.\\d+)?)");
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(>=|<=|>|<|=)\\s*(-?\\d+(?:\\.\\d+)?)");
    private static final Map<String, String> OPERATORS = Map.of(">", "$gt", ">=", "$gte", "<", "$lt", "<=", "$lte", "=", "$eq");

    private final HttpServer server;

    public ModelServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean anthropic = exchange.getRequestHeaders().containsKey("x-api-key");
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty Bearer value is accepted, and any x-api-key, even an empty one, selects
        // the Anthropic form and passes. The real services reject keys they do not know.
        if (!anthropic && (bearer == null || !bearer.startsWith("Bearer ") || bearer.length() <= 7)) {
            send(exchange, 401, "{\"error\": {\"message\": \"no API key\"}}");
            return;
        }
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (path) {
            case "/v1/models" -> send(exchange, 200, anthropic ? anthropicModels(exchange.getRequestURI().getQuery()) : openAiModels());
            case "/v1/chat/completions" -> {
                JsonObject body = GSON.fromJson(request, JsonObject.class);
                StringBuilder system = new StringBuilder();
                String prompt = "";
                for (JsonElement message : body.getAsJsonArray("messages")) {
                    String role = message.getAsJsonObject().get("role").getAsString();
                    String content = message.getAsJsonObject().get("content").getAsString();
                    if (role.equals("system")) {
                        system.append(content).append('\n');
                    } else {
                        prompt = content;
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("choices", GSON.toJsonTree(List.of(Map.of("index", 0, "finish_reason", "stop",
                        "message", Map.of("role", "assistant", "content", reply(system.toString(), prompt))))));
                send(exchange, 200, reply.toString());
            }
            case "/v1/messages" -> {
                JsonObject body = GSON.fromJson(request, JsonObject.class);
                String system = body.has("system") ? body.get("system").getAsString() : "";
                var messages = body.getAsJsonArray("messages");
                String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
                send(exchange, 200, GSON.toJson(Map.of("id", "msg_standin", "type", "message", "role", "assistant",
                        "model", body.get("model").getAsString(), "stop_reason", "end_turn",
                        "content", List.of(Map.of("type", "text", "text", reply(system, prompt))),
                        "usage", Map.of("input_tokens", prompt.length(), "output_tokens", 1))));
            }
            default -> send(exchange, 404, "{\"error\": {\"message\": \"not found\"}}");
        }
    }

    /** The Markdown answer to the prompt with the context of the system text. */
    static String reply(String system, String prompt) {
        StringBuilder answer = new StringBuilder("## Answer to: ").append(prompt.lines().findFirst().orElse("")).append('\n');
        List<String> context = system.lines().filter(line -> line.startsWith("- ")).toList();
        answer.append("### Context (").append(context.size()).append(" items)\n");
        context.forEach(line -> answer.append(line).append('\n'));
        List<Map<String, Object>> data = new ArrayList<>();
        Matcher pair = PAIR.matcher(prompt);
        while (pair.find()) {
            data.add(Map.of("label", pair.group(1).trim(), "value", Double.parseDouble(pair.group(2))));
        }
        if (!data.isEmpty()) {
            String lower = prompt.toLowerCase();
            String type = lower.contains("horizontal") ? "horizontalBar" : lower.contains("stacked") ? "stackedBar"
                    : lower.contains("bar") ? "bar" : "pie";
            answer.append("The **").append(data.size()).append("** values as a *").append(type).append("* chart:\n")
                    .append("```chart\n").append(GSON.toJson(Map.of("type", type, "title", "Values", "data", data)))
                    .append("\n```\n");
        }
        JsonObject filter = new JsonObject();
        Matcher condition = CONDITION.matcher(prompt);
        while (condition.find()) {
            JsonObject test = new JsonObject();
            test.addProperty(OPERATORS.get(condition.group(2)), Double.parseDouble(condition.group(3)));
            filter.add(condition.group(1), test);
        }
        if (filter.size() > 0) {
            answer.append("The query's filter is `").append(filter).append("`:\n```json\n").append(filter).append("\n```\n");
        }
        return answer.toString();
    }

    private static String openAiModels() {
        long now = Instant.now().getEpochSecond();
        return GSON.toJson(Map.of("object", "list", "data", List.of(
                Map.of("id", "gpt-4o", "created", now - 86_400),
                Map.of("id", "gpt-4o-mini-0125", "created", now - 2 * 86_400),
                Map.of("id", "gpt-4o-mini-1106", "created", now - 3 * 86_400),
                Map.of("id", "gpt-4o-audio-preview", "created", now),
                Map.of("id", "dall-e-3", "created", now))));
    }

    /** One page of the two models; a request for the page after the last one (after_id) gets none. */
    private static String anthropicModels(String query) {
        List<Map<String, String>> models = query != null && query.contains("after_id=") ? List.of() : List.of(
                Map.of("id", "claude-sonnet-4-20250514", "type", "model", "display_name", "Claude Sonnet 4",
                        "created_at", "2025-05-14T00:00:00Z"),
                Map.of("id", "claude-3-5-haiku-20241022", "type", "model", "display_name", "Claude Haiku 3.5",
                        "created_at", "2024-10-22T00:00:00Z"));
        // has_more is always false, so a client never pages past this first page.
        return GSON.toJson(Map.of("has_more", false, "data", models,
                "first_id", models.isEmpty() ? "" : models.get(0).get("id"),
                "last_id", models.isEmpty() ? "" : models.get(models.size() - 1).get("id")));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ModelServiceStandIn standIn = new ModelServiceStandIn(Integer.getInteger("ai.standin.port", 8472));
        System.out.println("AI model service stand-in on " + standIn.getBaseUrl());
    }
}
