/*
 * Translates regex options both ways through two parallel tables: the letter at position i of
 * LETTERS maps to the bit at FLAGS[i], so the two must keep the same order and length.
 */
package t3.utils;

import java.util.regex.Pattern;

/**
 * Converts between BSON regular expression options ("imx") and java.util.regex.Pattern flag bits.
 */
public final class RegexFlags {

    /** Option letters and their flag bits; 'g' stands for bit 0x100 (UNICODE_CHARACTER_CLASS). */
    private static final String LETTERS = "cdgimstux";
    private static final int[] FLAGS = {Pattern.CANON_EQ, Pattern.UNIX_LINES, 0x100, Pattern.CASE_INSENSITIVE,
            Pattern.MULTILINE, Pattern.DOTALL, Pattern.LITERAL, Pattern.UNICODE_CASE, Pattern.COMMENTS};

    private RegexFlags() {
    }

    /**
     * @throws IllegalArgumentException for a letter that is no option
     */
    public static int toFlagBits(String options) {
        int bits = 0;
        if (options == null) return bits;
        // Lowercasing accepts "IM" like "im", and a repeated letter only ORs the same bit again;
        // "im" gives CASE_INSENSITIVE 0x02 | MULTILINE 0x08 = 0x0A.
        for (char c : options.toLowerCase().toCharArray()) {
            int i = LETTERS.indexOf(c);
            if (i < 0) throw new IllegalArgumentException("Unrecognized regular expression option: " + c);
            bits |= FLAGS[i];
        }
        return bits;
    }

    /**
     * The option letters in alphabetical order.
     *
     * @throws IllegalArgumentException when a bit has no option letter
     */
    public static String toOptionString(int flags) {
        StringBuilder options = new StringBuilder();
        // rest keeps the bits no letter has claimed yet; LETTERS is alphabetical, so walking it
        // gives sorted output: 0x0A gives "im", while 0x20A throws for the leftover 0x200.
        int rest = flags;
        for (int i = 0; i < FLAGS.length; i++) {
            if ((flags & FLAGS[i]) != 0) {
                options.append(LETTERS.charAt(i));
                rest &= ~FLAGS[i];
            }
        }
        if (rest != 0) throw new IllegalArgumentException("Flags without an option letter: 0x" + Integer.toHexString(rest));
        return options.toString();
    }
}
