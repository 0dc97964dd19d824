/*
 * Supplies the singular, plural and capitalised words for a saved query or script, so one message
 * text fits both kinds.
 */
package t3.utils;

/**
 * What a saved item is called in the messages about saving and locking it.
 */
public enum QueryTarget {
    QUERY("query", "queries", "Query"),
    SCRIPT("script", "scripts", "Script");

    private final String word;
    private final String noun;
    private final String title;

    QueryTarget(String word, String noun, String title) {
        this.word = word;
        this.noun = noun;
        this.title = title;
    }

    /** The plural, as in "read-only queries". */
    public String getNoun() {
        return noun;
    }

    /** The word at the start of a sentence. */
    public String getTitle() {
        return title;
    }

    /**
     * Gives the lowercase singular, so concatenating the constant into a message yields "query" or
     * "script".
     */
    @Override
    public String toString() {
        return word;
    }
}
