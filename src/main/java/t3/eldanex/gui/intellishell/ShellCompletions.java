/*
 * Gives content assist and syntax checks to the IntelliShell script editor. Proposals first come
 * from the CompletionHints catalogue. typeOf walks the dotted chain before the caret, such as
 * db.users.find(), from right to left to find the catalogue scope, and complete filters that
 * scope's keywords by prefix and by availability for the server version and mongosh. When the
 * catalogue has nothing, a TypeScript session is asked. The session exists only after the shared
 * engine, started once per process on a background thread, has warmed up, and close must end it.
 */
package t3.eldanex.gui.intellishell;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import com.google.common.collect.ImmutableMap;

import t3.utils.Keyword;
import t3.utils.NamedThread;
import t3.utils.ProductTag;
import t3.utils.connman.version.ServerVersion;
import t3.utils.mongo.operators.CompletionHints;
import t3.utils.typescript.CompletionEntry;
import t3.utils.typescript.Diagnostic;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

/**
 * Content assist of the IntelliShell script editor: the methods of the object before the caret's
 * dot (db, a collection, a cursor, rs, sh...) from the {@link CompletionHints} catalogue, those the
 * server's version and mongosh offer; where the catalogue knows nothing, what the TypeScript
 * language service offers, once its engine has started. The same session tells the script's
 * syntax errors. Nothing pops up by itself while the shell is busy.
 */
class ShellCompletions implements IContentAssistProcessor {

    /**
     * The pattern matches the run of word characters and "$" at the end of the text. It can match
     * the empty string, so find always succeeds.
     */
    private static final Pattern PREFIX = Pattern.compile("[\\w$]*$");

    /**
     * The flag is shared by all instances and is read and set only under the class lock in
     * startEngine.
     */
    private static boolean engineStarted;

    private final ShellHost host;
    private final ServerVersion server;
    /**
     * The field is volatile because openSession sets it from the engine's warm-up callback while
     * the UI thread reads it without a lock.
     */
    private volatile TypeScriptSession session;
    /**
     * The flag stops a session from being created after close has run.
     */
    private boolean closed;

    ShellCompletions(ShellHost host, ServerVersion server) {
        this.host = host;
        this.server = server;
        startEngine();
        // openSession runs only once the engine has warmed up. Until then, the TypeScript
        // completions and the syntax check return nothing.
        TypeScriptEngine.getInstance().whenWarmedUp(this::openSession);
    }

    /** Starts the TypeScript engine and warms it up, once, on a thread of its own. */
    private static synchronized void startEngine() {
        if (engineStarted) {
            return;
        }
        engineStarted = true;
        // made here, on the caller's thread: getInstance is not safe against a race
        TypeScriptEngine engine = TypeScriptEngine.getInstance();
        new NamedThread(() -> {
            try {
                // The start waits up to one minute. If any step throws, the error is logged and
                // onWarmedUp is not reached.
                engine.startAndWait(Duration.ofMinutes(1));
                engine.warmUp();
                engine.onWarmedUp();
            } catch (TypeScriptException e) {
                Logger.error(e, "The TypeScript engine did not start");
            }
        }, "TypeScript engine start").start();
    }

    private synchronized void openSession() {
        try {
            // Under the same lock as close, this check ensures that a warm-up arriving after close
            // opens no session.
            if (!closed) {
                session = TypeScriptEngine.getInstance().createSession();
            }
        } catch (TypeScriptException e) {
            Logger.error(e, "No TypeScript session");
        }
    }

    /** Ends the TypeScript session. */
    synchronized void close() {
        closed = true;
        // The session is still null if the engine never warmed up, so there may be nothing to
        // close.
        if (session != null) {
            try {
                session.close();
            } catch (TypeScriptException e) {
                Logger.debug(e, "TypeScript session not closed");
            }
        }
    }

    /**
     * The first syntax error of the script, as "Line n: message"; null when there is none or the
     * language service has not started yet.
     */
    String findSyntaxError(String script) {
        if (session == null) {
            return null;
        }
        try {
            // The script is evaluated first, so the diagnostics refer to this text.
            session.evaluate(script);
            List<Diagnostic> problems = session.getSyntaxDiagnostics();
            if (problems.isEmpty()) {
                return null;
            }
            int start = Math.min(problems.get(0).getStart(), script.length());
            return "Line " + (StringUtils.countMatches(script.substring(0, start), '\n') + 1) + ": "
                    + problems.get(0).getMessage();
        } catch (TypeScriptException e) {
            Logger.debug(e, "No diagnostics");
            return null;
        }
    }

    /** The names the TypeScript language service completes the prefix with at the offset. */
    private List<String> completeWithTypeScript(String script, int offset, String prefix) {
        if (session == null) {
            return Collections.emptyList();
        }
        try {
            session.evaluate(script);
            // The prefix filter keeps only names that go on from what is already typed.
            return session.getCompletionsAt(offset).getEntries().stream().map(CompletionEntry::getName)
                    .filter(name -> name.startsWith(prefix)).collect(Collectors.toList());
        } catch (TypeScriptException e) {
            Logger.debug(e, "No TypeScript completions");
            return Collections.emptyList();
        }
    }

    /**
     * The catalogue's keywords that complete the text before the caret, in catalogue order; empty
     * when the object before the dot is not known.
     */
    static List<Keyword> complete(String text, ServerVersion server) {
        Matcher prefix = PREFIX.matcher(text);
        prefix.find();
        int dot = prefix.start() - 1;
        // Example: for "db.us" the prefix is "us" at 3, so dot is 2 and the scope is typeOf("db"),
        // which is "database". Text with no dot before the prefix uses the "root" scope.
        String scope = dot >= 0 && text.charAt(dot) == '.' ? typeOf(text.substring(0, dot)) : "root";
        // An unknown chain gives a null scope, and a scope missing from helpByScope gives no
        // keywords; both end in an empty list.
        List<Keyword> keywords = scope == null ? null : CompletionHints.helpByScope.get(scope);
        if (keywords == null) {
            return Collections.emptyList();
        }
        return keywords.stream()
                .filter(k -> k.getName().startsWith(prefix.group()) && k.isAvailable(server, ProductTag.MONGOSH))
                .collect(Collectors.toList());
    }

    /**
     * The catalogue's type of the expression at the end of the text ("database", "collection",
     * "query-cursor"...), or null when it is not known.
     */
    private static String typeOf(String text) {
        // Example: "db.users.find()" gives the chain [db, ""], [users, ""], [find, "()"].
        List<String[]> chain = new ArrayList<>();
        int end = text.length();
        while (true) {
            int start = end;
            boolean call = start > 0 && text.charAt(start - 1) == ')';
            if (call) {
                // The call's arguments are skipped. If a ")" has no matching "(", the whole type
                // is unknown.
                start = openingParen(text, start - 1);
                if (start < 0) {
                    return null;
                }
            }
            int nameEnd = start;
            while (start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)))) {
                start--;
            }
            // If no identifier stands before the dot or the call, as in "x.." or "(a).", the type
            // is unknown.
            if (start == nameEnd) {
                return null;
            }
            chain.add(0, new String[] { text.substring(start, nameEnd), call ? "()" : "" });
            // The walk ends at the first link that has no dot before it, so any text further left
            // is ignored.
            if (start == 0 || text.charAt(start - 1) != '.') {
                break;
            }
            end = start - 1;
        }
        String type = root(chain.get(0)[0]);
        for (String[] link : chain.subList(1, chain.size())) {
            if (type == null) {
                return null;
            }
            // The link's name is looked up among the current type's completions. The result is the
            // first type in that set that also has catalogue help.
            Set<String> next = CompletionHints.MONGO_SHELL_COMPLETIONS.getOrDefault(type, ImmutableMap.of())
                    .get(link[0]);
            // Example: "db.users" resolves to "collection", but "db.users()" and an unknown name
            // on any other type resolve to null.
            if (next == null) {
                // a property of db names a collection
                type = type.equals("database") && link[1].isEmpty() ? "collection" : null;
            } else {
                type = next.stream().filter(CompletionHints.helpByScope::containsKey).findFirst().orElse(null);
            }
        }
        return type;
    }

    /**
     * Only db, rs and sh can start a chain; rs and sh become "root.rs" and "root.sh".
     */
    private static String root(String name) {
        switch (name) {
            case "db":
                return "database";
            case "rs":
            case "sh":
                return "root." + name;
            default:
                return null;
        }
    }

    /** The offset of the "(" that the ")" at close closes, or -1. */
    private static int openingParen(String text, int close) {
        // Example: in "f(a(b))" with close at 6, depth goes 1, 2, 1, and reaches 0 at the "(" at
        // index 1, which is returned.
        int depth = 0;
        for (int i = close; i >= 0; i--) {
            char c = text.charAt(i);
            depth += c == ')' ? 1 : c == '(' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String text;
        try {
            text = viewer.getDocument().get(0, offset);
        } catch (BadLocationException e) {
            return new ICompletionProposal[0];
        }
        // The length of the prefix is found by stripping it with the same pattern. For "db.fi" it
        // is 2, and the proposals replace those 2 characters.
        int length = text.length() - text.replaceFirst(PREFIX.pattern(), "").length();
        List<Keyword> keywords = complete(text, server);
        if (keywords.isEmpty()) {
            // The TypeScript service gets the whole document, not just the text before the caret,
            // together with the caret offset.
            return completeWithTypeScript(viewer.getDocument().get(), offset, text.substring(offset - length)).stream()
                    .map(name -> new CompletionProposal(name, offset - length, length, name.length()))
                    .toArray(ICompletionProposal[]::new);
        }
        return keywords.stream()
                .map(k -> new CompletionProposal(k.getName(), offset - length, length, k.getName().length(), null,
                        StringUtils.isEmpty(k.getSignature()) ? k.getName() : k.getSignature(), null, null))
                .toArray(ICompletionProposal[]::new);
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        // While the shell is busy, typing "." opens nothing. Asking for assist by hand still
        // works.
        return host.isBusy() ? new char[0] : new char[] { '.' };
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // There is no context information, so this and the methods below return null.
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
