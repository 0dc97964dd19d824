package t3.utils.typescript;

/**
 * A piece of the text the language service shows for a symbol, with its kind ("keyword",
 * "methodName", "punctuation", "text"...).
 */
public class SymbolDisplayPart {

    private final String text;
    private final String kind;

    SymbolDisplayPart(String text, String kind) {
        this.text = text;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind + ":" + text;
    }
}
