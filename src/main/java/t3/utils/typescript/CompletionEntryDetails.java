/*
 * Immutable holder for the details of one completion: its name, kind and modifiers, plus the
 * symbol display parts and documentation parts used to show it.
 */
package t3.utils.typescript;

import java.util.Arrays;

public class CompletionEntryDetails {
    private final String name;
    private final String kind;
    private final String kindModifiers;
    private final SymbolDisplayPart[] displayParts;
    private final SymbolDisplayPart[] documentationParts;


    CompletionEntryDetails(String name, String kind, String kindModifiers,
                           SymbolDisplayPart[] displayParts,
                           SymbolDisplayPart[] documentationParts) {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
        // The arrays are stored as given and the getters return them without copying, so a change
        // made through one holder is seen by all of them.
        this.displayParts = displayParts;
        this.documentationParts = documentationParts;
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

    public SymbolDisplayPart[] getDisplayParts() {
        return displayParts;
    }

    public SymbolDisplayPart[] getDocumentationParts() {
        return documentationParts;
    }

    @Override
    public String toString() {
        // The documentation parts are printed under the label "documentation", not
        // "documentationParts".
        return "CompletionEntryDetails{" + "name='" + name + '\'' + ", kind='" + kind + '\'' + ", kindModifiers='" + kindModifiers + '\'' + ", displayParts=" + Arrays.toString(displayParts) + ", documentation=" + Arrays.toString(documentationParts) + '}';
    }
}
