/*
 * Builds URLs for product pages and MongoDB manual pages from a base, a path and ordered tracking
 * parameters. Each constant is a link without parameters. from, via, campaign and content go
 * through with, which copies the parameter map, so a constant is never changed and a chain can
 * start from any constant. url() assembles the parts at call time, and getUrl, getHelpUrl, build
 * and anchor all return its result.
 */
package t3.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Links to the documentation and sales pages. Product pages lie under one base URL, taken from the
 * system property "eldanex.links.baseUrl"; MongoDB reference pages lie under the MongoDB manual.
 * A link is immutable: from, via, campaign and content return a copy with that tracking parameter.
 */
public final class DocLinks {

    /**
     * Read on every url() call of a link whose base is null, so setting the property later still
     * takes effect; when it is unset, DEFAULT_BASE_URL is used.
     */
    private static final String BASE_URL_PROPERTY = "eldanex.links.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://eldanex.example/";
    private static final String MONGODB_REFERENCE = "https://www.mongodb.com/docs/manual/reference/";

    /**
     * Product links pass no base, so their root is the property or the default. Their paths end in
     * "/", so parameters follow the path directly.
     */
    public static final DocLinks SALES = new DocLinks("contact-sales/");
    public static final DocLinks LICENSE_MANAGER = new DocLinks("support/license-manager/");
    public static final DocLinks ADDITIONAL_SEATS = new DocLinks("buy/additional-seats/");
    public static final DocLinks PURCHASE_SUBSCRIPTION = new DocLinks("buy/");
    public static final DocLinks PRODUCT_COMPARISON = new DocLinks("editions/");
    public static final DocLinks RENEW_ACCOUNT = new DocLinks("renew/account/");
    public static final DocLinks RENEW_EXPIRED_SHORT_TERM = new DocLinks("renew/expired/short-term/");
    public static final DocLinks RENEW_EXPIRED_PROFESSIONAL = new DocLinks("renew/expired/professional/");
    public static final DocLinks RENEW_EXPIRED_ULTIMATE = new DocLinks("renew/expired/ultimate/");
    public static final DocLinks RENEW_EXPIRED_OTHER = new DocLinks("renew/expired/");
    public static final DocLinks RENEW_EXPIRING_SHORT_TERM = new DocLinks("renew/expiring/short-term/");
    public static final DocLinks RENEW_EXPIRING_PROFESSIONAL = new DocLinks("renew/expiring/professional/");
    public static final DocLinks RENEW_EXPIRING_ULTIMATE = new DocLinks("renew/expiring/ultimate/");
    public static final DocLinks RENEW_EXPIRING_OTHER = new DocLinks("renew/expiring/");
    public static final DocLinks renewalLinkPremium = new DocLinks("renew/premium/");
    public static final DocLinks renewalLinkProject = new DocLinks("renew/project/");
    public static final DocLinks renewalLinkBasic = new DocLinks("renew/basic/");
    public static final DocLinks renewalLinkPro = new DocLinks("renew/pro/");
    public static final DocLinks renewalLinkUltimate = new DocLinks("renew/ultimate/");
    public static final DocLinks renewalLinkDefault = new DocLinks("renew/");
    public static final DocLinks licenseHelpLink = new DocLinks("docs/licensing/");
    public static final DocLinks licenseHelpFallbackLink = new DocLinks("licensing/");
    public static final DocLinks memoryLimitLink = new DocLinks("docs/memory-settings/");
    public static final DocLinks helpLinks = new DocLinks("docs/");

    /**
     * These links carry a fixed base and so ignore the base URL property.
     */
    public static final DocLinks METHODS = new DocLinks(MONGODB_REFERENCE, "method/", Map.of());
    public static final DocLinks SHELL_METHODS = new DocLinks(MONGODB_REFERENCE, "method/", Map.of());
    public static final DocLinks AGGREGATION_STAGES =
            new DocLinks(MONGODB_REFERENCE, "operator/aggregation/", Map.of());

    /** The fixed base URL, or null for the product base URL setting. */
    private final String base;
    private final String path;
    /**
     * Kept in insertion order and never changed after construction: the constants hold Map.of(),
     * and with stores an unmodifiable copy.
     */
    private final Map<String, String> parameters;

    private DocLinks(String path) {
        this(null, path, Map.of());
    }

    private DocLinks(String base, String path, Map<String, String> parameters) {
        this.base = base;
        this.path = path;
        this.parameters = parameters;
    }

    /** The link with the given source (utm_source). */
    public DocLinks from(String source) {
        return with("utm_source", source);
    }

    /** The link with the given medium (utm_medium). */
    public DocLinks via(String medium) {
        return with("utm_medium", medium);
    }

    public DocLinks campaign(String campaign) {
        return with("utm_campaign", campaign);
    }

    public DocLinks content(String content) {
        return with("utm_content", content);
    }

    /** The full URL, with its tracking parameters. */
    public String url() {
        String root = base != null ? base : System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // A root without a trailing slash gets one, so "host" and "host/" both become "host/"
        // followed by the path.
        if (!root.endsWith("/")) {
            root += "/";
        }
        StringBuilder url = new StringBuilder(root).append(path);
        // The first parameter is joined with "?" and each later one with "&"; with no parameters
        // the URL ends at the path.
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Only values are form-encoded as UTF-8, so a space becomes "+", while names go in as
            // written. For example, SALES.from("app").via("new tab") ends in
            // "contact-sales/?utm_source=app&utm_medium=new+tab". A null value makes encode throw
            // NullPointerException.
            url.append(separator).append(parameter.getKey()).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    public String getUrl() {
        return url();
    }

    public String getHelpUrl() {
        return url();
    }

    public String build() {
        return url();
    }

    /** An HTML anchor to this link with the given text, as SWT Link widgets show it. */
    public String anchor(String text) {
        // The URL and the text are inserted as they are, without HTML escaping.
        return "<a href=\"" + url() + "\">" + text + "</a>";
    }

    private DocLinks with(String name, String value) {
        // The copy leaves this link unchanged. Putting a name that already exists replaces its
        // value but keeps its first position, so from("a").via("b").from("c") gives
        // utm_source=c&utm_medium=b.
        Map<String, String> copy = new LinkedHashMap<>(parameters);
        copy.put(name, value);
        return new DocLinks(base, path, Collections.unmodifiableMap(copy));
    }
}
