/*
 * Records one statement's extent in the full query text as a start and an exclusive end offset,
 * and decides whether a caret offset belongs to it: inside, just after it across whitespace,
 * comments and one optional semicolon with fewer than two line breaks, or before it when only
 * whitespace precedes it. Equality and hashing use the extent and its text; subclasses convert the
 * statement with toAggregate.
 */
package t3.utils.mongosql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.query.command.CollectionAccess;

/**
 * Parsed SQL statement, located by its start and end offsets within the query text.
 */
public abstract class ParsedQuery {
    private String queryText;
    private int startIndex;
    private int endIndex;

    public ParsedQuery(String queryText, ParserRuleContext element) {
        this.queryText = queryText;
        // Stop index is inclusive, hence +1; without a start or stop token the extent falls back
        // to 0 or the text's end.
        this.startIndex = element.getStart() != null ? element.getStart().getStartIndex() : 0;
        this.endIndex = element.getStop() != null ? element.getStop().getStopIndex() + 1 : queryText.length();
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isWithinStatement(int caretOffset) {
        return isInsideStatement(caretOffset)
            || isFollowedByBlank(caretOffset)
            || isPrecededByBlank(caretOffset);
    }

    private boolean isInsideStatement(int position) {
        // Half-open range; the end offset itself is accepted by isFollowedByBlank.
        return startIndex <= position && position < endIndex;
    }

    /**
     * Block comments, and line comments that end at a line break because . does not cross one.
     */
    static final Pattern COMMENT_PATTERN = Pattern.compile(
        "(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?:--.*)"
    );

    static final Pattern BLANK_WITH_SEMICOLON_PATTERN = Pattern.compile("^[\\s]*;?[\\s]*$");
    static final Pattern BLANK_PATTERN = Pattern.compile("^[\\s]*$");

    private boolean isFollowedByBlank(int position) {
        if (position < startIndex) return false;
        if (position <= endIndex) return true;

        String postfix = queryText.substring(endIndex);
        // The caret is shifted by endIndex so it indexes into the postfix.
        postfix = stripCommentsUpTo(postfix, position - endIndex);
        if (!BLANK_WITH_SEMICOLON_PATTERN.matcher(postfix).matches()) {
            return false;
        }

        // handle multiple empty lines
        int linebreaks = 0;

        for (int idx = 0; idx < postfix.length(); idx++) {
            if (postfix.charAt(idx) == '\n') ++linebreaks;
        }

        // Example: after "SELECT 1", the text "; \n" with the caret at its end has one line break
        // and belongs; "\n\n" does not.
        return linebreaks < 2;
    }

    private boolean isPrecededByBlank(int position) {
        // Comments are not stripped here, so any comment before the statement makes this false.
        if (position >= startIndex) return false;
        String prefix = queryText.substring(0, startIndex);
        return BLANK_PATTERN.matcher(prefix).matches();
    }

    private static String stripCommentsUpTo(String text, int position) {
        Matcher matcher = COMMENT_PATTERN.matcher(text);
        int result = position;
        while (matcher.find()) {
            if (position >= matcher.start() && position <= matcher.end()) {
                result -= position - matcher.start();
                break;
            }
            if (position > matcher.start()) {
                result -= matcher.group().length();
            }
            else if (position < matcher.start()) {
                break;
            }
        }
        text = matcher.replaceAll("");

        // A non-whitespace character at the caret is kept, so it takes part in the blank test.
        if (result < text.length()) {
            if (!Character.isWhitespace(text.charAt(result))) {
                result++;
            }
        }

        return text.substring(0, result);
    }

    public String getQueryText() {
        return queryText.substring(startIndex, endIndex);
    }

    public int getStartIndex2() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public abstract CollectionAccess toAggregate();

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ParsedQuery)) return false;
        ParsedQuery otherQuery = (ParsedQuery) other;
        if (startIndex != otherQuery.startIndex) return false;
        if (endIndex != otherQuery.endIndex) return false;
        return getQueryText().equals(otherQuery.getQueryText());
    }

    @Override
    public int hashCode() {
        int result = getQueryText().hashCode();
        result = 31 * result + startIndex;
        result = 31 * result + endIndex;
        return result;
    }

    @Override
    public String toString() {
        return "ParsedSqlQuery{" +
            "queryText='" + getQueryText() + '\'' +
            '}';
    }
}
