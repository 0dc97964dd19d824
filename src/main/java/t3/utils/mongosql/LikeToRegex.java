package t3.utils.mongosql;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.regex.Pattern;

/**
* A helper class to parse a SQL LIKE clause into a regular expression to be used for evaluation
*/
public class LikeToRegex {

    /**
     * Characters that must be backslash-escaped to match literally outside a character class.
     */
    public static final Set regexSpecialChars = Sets.newHashSet('\\', '[', '(', ')', ']', '^', '$', '*', '{', '}', '?', '|', '+', ',', '.');
    /**
     * Characters that need escaping inside a bracket class.
     */
    public static final Set charClassSpecialChars = Sets.newHashSet('\\', '[', ']', '&', '^');

    private final String likePattern;

    private final char classNegationChar = '^';
    protected char anyStringWildcard = '%';
    protected char anyCharWildcard = '_';

    private final Character escapeCharacter;
    private final boolean bracketsEnabled;

    private boolean inCharClass = false;
    private int index = 0;
    private StringBuilder regex;

    public LikeToRegex(String likePattern, Character escapeCharacter, boolean bracketsEnabled) {
        this.likePattern = likePattern;
        this.escapeCharacter = escapeCharacter;
        this.bracketsEnabled = bracketsEnabled;
    }
    /**
     * Create a regex matcher that will match the same strings as the provided LIKE expression
     * @param likePattern the pattern to match
     */
    public LikeToRegex(String likePattern, boolean bracketsEnabled) {
        this(likePattern, '\\', bracketsEnabled);
    }

    /**
     * Build the regex pattern as a string
     * @return the constructed regex pattern
     */
    protected String buildRegex() {
        // State is reset on every call, so the same instance can build its regex more than once.
        this.regex = new StringBuilder();
        index = 0;
        inCharClass = false;
        while (index < likePattern.length()) {
            index += appendNext();
        }
        // Anchored at both ends, because LIKE must match the whole string, not a substring.
        return "^" + regex.toString() + "$";
    }

    public Pattern compile() {
        // Matching ignores case.
        return Pattern.compile(buildRegex(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Transform the next characters from the like pattern into regex
     * @return the number of characters processed
     */
    private int appendNext() {
        // handle escaped characters
        if (escapeCharacter != null && likePattern.charAt(index) == escapeCharacter && index + 1 < likePattern.length()) {
            // The escape consumes two characters, and the following one is always taken literally,
            // even if it is % or _. An escape character at the end is itself taken literally.
            regex.append(escapeLiteral(likePattern.charAt(index+1)));
            return 2;
        }
        // handle starting brackets
        else if (bracketsEnabled && !inCharClass && likePattern.charAt(index) == '[') {
            // Opens a class. If the next character is ^ and ^ is not the escape character, the
            // class is negated. For example, "[^a]%" becomes "^[^a].*$".
            inCharClass = true;
            regex.append('[');
            // negated class
            if (index + 1 < likePattern.length() && likePattern.charAt(index+1) == classNegationChar && (escapeCharacter == null || classNegationChar != escapeCharacter)){
                regex.append("^");
                return 2;
            }
        }
        // handle ending brackets
        else if (bracketsEnabled && inCharClass && likePattern.charAt(index) == ']') {
            inCharClass = false;
            regex.append(']');
            return 1;
        }
        // handle all other characters
        else {
            regex.append(escapeChar(likePattern.charAt(index)));
        }
        return 1;
    }

    /**
     * Escape and return a literal character.
     * This is just a regex-escaped version of the char
     * @param ch the character to escape
     * @return the escaped character
     */
    private String escapeLiteral(char ch) {
        return regexSpecialChars.contains(ch)? "\\"+ch : ch + "";
    }

    /**
     * Escape characters based on if they are special LIKE characters or not
     * @param ch the character to escape
     * @return the escaped character
     */
    private String escapeChar(char ch) {
        // Inside a class, % and _ are plain characters. Only the class-special set is escaped.
        if (inCharClass) {
            return charClassSpecialChars.contains(ch)? "\\"+ch : ch + "";
        } else {
            // For example, "a%b_" becomes "^a.*b.$".
            if (ch == anyStringWildcard) {
                return ".*";
            } else if (ch == anyCharWildcard) {
                return ".";
            }
        }
        return escapeLiteral(ch);
    }

}
