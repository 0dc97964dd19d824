/*
 * Holds the fixed list of code languages, the shell first, and looks one up by the name it is
 * remembered under.
 */
package t3.utils.codegen;

import java.util.List;

import t3.utils.codegen.csharp.CSharpLanguage;
import t3.utils.codegen.php.PhpLanguage;
import t3.utils.codegen.python.PythonLanguage;
import t3.utils.codegen.ruby.RubyLanguage;

/**
 * The languages the query code can be written in, in the order they are offered.
 */
public final class ScriptHost {

    private static final List<LanguageEntry> LANGUAGES = List.of(new ShellLanguage(), new CSharpLanguage(),
            new PythonLanguage(), new PhpLanguage(), new RubyLanguage());

    private ScriptHost() {
    }

    public static List<LanguageEntry> getLanguages() {
        return LANGUAGES;
    }

    /** The language of the name, or null when none has it. */
    public static LanguageEntry findLanguage(String name) {
        // Names are compared exactly, so a null or unknown name gives null; when two languages
        // share a name, the earlier one in the list wins.
        return LANGUAGES.stream().filter(language -> language.getName().equals(name)).findFirst().orElse(null);
    }
}
