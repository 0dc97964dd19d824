/*
 * Checks LikeToRegex, which turns a SQL LIKE pattern into a compiled Pattern. % and _ are
 * wildcards, a backslash makes the next character literal, and regex characters stay literal. [..]
 * classes are read only when the brackets flag is set. The like helper uses matches, so the whole
 * value must fit the pattern.
 */
package t3.utils.mongosql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LikeToRegexTest {

    private static boolean like(String pattern, boolean brackets, String value) {
        Pattern p = new LikeToRegex(pattern, brackets).compile();
        return p.matcher(value).matches();
    }

    @Test
    void wildcardsMatchTheWholeValueIgnoringCase() {
        // a, then % as xyz, b, then _ as Q, with case ignored. "ab" fails because _ needs one
        // character, and "zab1" fails because the match must start at the first character.
        assertTrue(like("a%b_", false, "AxyzbQ"));
        assertTrue(like("a%b_", false, "ab1"));
        assertFalse(like("a%b_", false, "ab"));
        assertFalse(like("a%b_", false, "zab1"));
    }

    @Test
    void regexCharactersAndEscapedWildcardsAreLiteral() {
        assertTrue(like("1.5+(x)", false, "1.5+(x)"));
        assertFalse(like("1.5", false, "105"));
        assertTrue(like("50\\%", false, "50%"));
        assertFalse(like("50\\%", false, "500"));
        assertTrue(like("a\\_b", false, "a_b"));
        assertFalse(like("a\\_b", false, "axb"));
    }

    @Test
    void bracketClassesOnlyWhenEnabled() {
        assertTrue(like("[ab]%", true, "bcd"));
        assertFalse(like("[ab]%", true, "cd"));
        assertTrue(like("[^a]%", true, "xa"));
        assertFalse(like("[^a]%", true, "ax"));
        // Inside a class, % is an ordinary character; without the flag the brackets are matched
        // literally.
        assertTrue(like("[%]", true, "%"));
        assertTrue(like("[ab]", false, "[ab]"));
    }
}
