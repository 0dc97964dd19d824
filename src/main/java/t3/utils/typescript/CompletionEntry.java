/*
 * Immutable value for one completion suggestion, holding its name, kind and kind modifiers as
 * strings.
 */
package t3.utils.typescript;

public class CompletionEntry {
    private final String name;
    private final String kind;
    private final String kindModifiers;

    /**
     * The constructor is package-private, so only classes in this package can create entries.
     */
    CompletionEntry(String name, String kind, String kindModifiers) {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getKindModifiers() {
        return kindModifiers;
    }

    @Override
    public String toString() {
        return "CompletionEntry{" + "name='" + name + '\'' + ", kind='" + kind + '\'' + ", kindModifiers='" + kindModifiers + '\'' + '}';
    }
}
