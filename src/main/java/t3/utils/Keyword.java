/*
 * Describes one shell-editor completion and when it is offered. The constructors set the fixed
 * texts. since, until, onlyFor and addContext change the keyword in place and return it, so a
 * definition can be chained. isAvailable then filters by shell first and by server version second.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * A completion the shell editor offers: a name with its kind ("function", "operator"...), the
 * call form, the text inserted ("|" marks the caret), its documentation, the server versions and
 * shells it is offered for, and the contexts (query, projection...) it belongs to.
 */
public class Keyword {

    private final String name;
    private final String kind;
    private final String signature;
    private final String template;
    private final Document documentation;
    /**
     * Filled only through addContext; duplicates are kept.
     */
    private final List<String> contexts = new ArrayList<>();
    /**
     * since, until and shells start as null, which means no limit.
     */
    private ServerVersion since;
    private ServerVersion until;
    private List<ProductTag> shells;

    /**
     * The other constructors delegate here, passing null for the parts they leave out.
     */
    public Keyword(String name, String kind, String signature, String template, Document documentation) {
        this.name = name;
        this.kind = kind;
        this.signature = signature;
        this.template = template;
        this.documentation = documentation;
    }

    public Keyword(String name, String kind, String signature) {
        this(name, kind, signature, null, null);
    }

    public Keyword(String name, String kind, Document documentation) {
        this(name, kind, null, null, documentation);
    }

    public Keyword(String name, String kind, String signature, String template) {
        this(name, kind, signature, template, null);
    }

    public Keyword(String name, String kind, String signature, Document documentation) {
        this(name, kind, signature, null, documentation);
    }

    /** Offered from this server version on; null for any. */
    public Keyword since(ServerVersion server) {
        this.since = server;
        return this;
    }

    /**
     * Offered from this server version on, and by shells from the given shell version on; the
     * shell version is not known to the editor, so only the server version counts.
     */
    public Keyword since(ServerVersion server, ServerVersion shell) {
        return since(server);
    }

    /** The same as {@link #since(ServerVersion, ServerVersion)}. */
    public Keyword between(ServerVersion server, ServerVersion shell) {
        return since(server);
    }

    /** Offered on servers older than this version only. */
    public Keyword until(ServerVersion server) {
        this.until = server;
        return this;
    }

    /** Offered on servers older than this version only; the shell version does not count. */
    public Keyword removedIn(ServerVersion server, ServerVersion shell) {
        return until(server);
    }

    /** Offered by these shells only. */
    public Keyword onlyFor(ProductTag[] tags) {
        // Arrays.asList wraps the caller's array without copying, so later changes to that array
        // change the shells offered. An empty array matches no shell.
        this.shells = Arrays.asList(tags);
        return this;
    }

    /** Adds a context (such as "find-query-operator") this keyword belongs to. */
    public Keyword addContext(String context) {
        contexts.add(context);
        return this;
    }

    /**
     * Whether the keyword is offered on a server of that version (null when unknown) in that shell.
     */
    public boolean isAvailable(ServerVersion server, ProductTag shell) {
        // A null shells list allows every shell. A null server skips the version checks, but the
        // shell list still applies. Both version limits must pass together: with since 3.6 and
        // until 5.0, a 4.2 server is offered the keyword.
        return (shells == null || shells.contains(shell)) && (server == null
                || ((since == null || server.isAtLeast(since)) && (until == null || server.isOlderThan(until))));
    }

    public String getName() {
        return name;
    }

    /** The call form ("find(criteria?, projection?)"); null or empty when there is none. */
    public String getSignature() {
        return signature;
    }
}
