/*
 * Builds a java.util.regex Pattern from a SIMILAR TO pattern in one left-to-right pass, anchored
 * with ^ and $; each call to compile rebuilds the regex.
 */
package t3.utils.mongosql;

import java.util.regex.Pattern;

/**
 * SIMILAR TO as a regex: % and _ are the LIKE wildcards, | * + ? {m,n} ( ) and [...] keep their
 * regex meaning, and the whole text must match. Other characters, and any character after the
 * escape character, match themselves.
 */
public class SimilarToRegex {

    /**
     * These characters go into the regex unquoted, as do letters and digits; every other
     * character, a dot for instance, is wrapped by Pattern.quote.
     */
    private static final String REGEX_CHARS = "|*+?{}()[]^-,";

    private final String pattern;
    private final Character escapeCharacter;

    public SimilarToRegex(String pattern, Character escapeCharacter) {
        this.pattern = pattern;
        this.escapeCharacter = escapeCharacter;
    }

    public Pattern compile() {
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // An escape character in last position has nothing to escape and falls to the branches
            // below; with escape ! the pattern 50!% gives ^50\Q%\E$.
            if (escapeCharacter != null && ch == escapeCharacter && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else if (REGEX_CHARS.indexOf(ch) >= 0 || Character.isLetterOrDigit(ch)) {
                regex.append(ch);
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        // For example, a%_b compiles to ^a.*.b$.
        return Pattern.compile(regex.append('$').toString());
    }
}
